// Stand-in for the Google mobile ads SDK's AdRequest and its Builder, under the names the code
// uses: the targeting is kept, never sent anywhere.
package app.ads;

import android.location.Location;

import java.util.Date;

public class GoogleAdRequest {

    public static class GoogleAdRequestBuilder {

        public void setBirthday(Date birthday) {
        }

        public void setGender(int gender) {
        }

        public void setLocation(Location location) {
        }

        public void addTestDevice(String deviceId) {
        }

        public void addKeyword(String keyword) {
        }

        public void setPublisherId(String publisherId) {
        }

        public GoogleAdRequest build() {
            return new GoogleAdRequest();
        }
    }
}
