/*
 * Holds shared constants for the ad code: a null default string, the names of the HTTP response
 * headers the ad code works with, and button images embedded as Base64 PNG text. Each ButtonIcon
 * constant turns its text into a BitmapDrawable the first time loadDrawable is called and keeps
 * that drawable inside the constant. Later calls, from any context, get the same object without
 * decoding again.
 */
package app.ads;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayInputStream;

/**
 * Only groups nested types and one constant; it has no instance state, and nothing here creates an
 * instance of it.
 */
public class AdConstants {
	/**
	 * Null string constant shared by the package; code that takes it as a fallback gets null and
	 * must handle that case itself.
	 */
	final static String defaultValue = null;

	/**
	 * Maps each header role to its exact wire name; being package-private, only code in app.ads
	 * can use it, and editing a string changes which header name that constant stands for.
	 */
	enum AdHeader {
		/**
		 * Every custom header here shares the X-IA- prefix, so the prefix is part of each stored
		 * name, not something added later.
		 */
		AD_TIMEOUT(
				"X-IA-Ad-Timeout"),
		RETURNED_AD_TYPE(
				"X-IA-Ad-Type"),
		HEIGHT("X-IA-Ad-Height"),
		WIDTH(
				"X-IA-Ad-Width"),
		AD_NETWORK(
				"X-IA-AdNetwork"),
		CLIENT_ID("X-IA-Cid"),
		CLIENT_UNIQUE_ID(
				"X-IA-Cuid"),
		ERROR_CODE("X-IA-Error"),
		SESSION_ID(
				"X-IA-Session"),
		INTEGRATED_SDKS(
				"X-IA-integrated-SDKs"),
		SDK_ADAPTER_NAME("X-IA-SdkAdapterName"),
		SDK_ADAPTER_DATA(
				"X-IA-SdkAdapterData"),
		/**
		 * The standard HTTP Location header, the only constant here without the X-IA- prefix.
		 */
		LOCATION("Location");

		/**
		 * Exact header text, fixed per constant when the enum is loaded and readable directly by
		 * package code.
		 */
		final String headerName;

		private AdHeader(String headerName) {
			this.headerName = headerName;
		}
	}

	/***
	 * Built-in button icons, stored as Base64-encoded PNG data.
	 */
	public static enum ButtonIcon {
		/**
		 * The strings are decoded only when loadDrawable is first called, so a malformed string
		 * fails at that call rather than when the enum is loaded.
		 */
		BACKGROUND("iVBORw0KGgoAAAANSUhEUgAAAAEAAAAyCAIAAAASmSbdAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAA/SURBVHjatIoxCoBAEANDbPaFp/9/xsJOrhGxsrMIDDPRtU6jOIkBA588MxbxhMe/fyHmbpLc3UdVWdKf2wMAwWFEADRIurIAAAAASUVORK5CYII="),
		LEFT_ARROW("iVBORw0KGgoAAAANSUhEUgAAABsAAAAZCAYAAADAHFVeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAMgSURBVHjarJbNSxtRFMXPTJKJ8+IIWbko1hoTa3DTYJbdteC+qxLUWsShWmsTJSAiRpumqG1qFy4KfpCIFhci/gM10EJbNRASdGVtNdRAddFVMuM4k3RRU4Jmkmg88Dbvvnt/nHsvwyCTySB7LikdRVGm2traBwaD4Q4ANjeYW/d//SvCtABqOzo6PKlU6s/09PQCy7I2ABXXDdMBuNnZ2fkimUymMv+kzMzMLFdVVdmzDq8DpgNwi+f5l8lkMpk5p+Xl5Q9Go9F8HTAdABPP815BEC6AslpdXX3IsmxZMAZAfXd3t08UxZQaKJFIzNpstqpynOkA1Pf09LySJElQA8Xj8fd2u91QzoIwAEx9fX2TJycnJyqcdDwen25ubjaUs/oMALPL5XojiqKo5ujg4GCqqamJnE++DIwBYOnv7/dLkqTmKLO/v//WYrFU5GtJKTAKgB6AeWBgwK8oiipod3d3wmQyMWqDLslZXV1d9ejo6ISiKJIaKBKJvLZarUyh9S0K0+v1cDqd1bIs76qBotHoRkNDQ+NZFy4Fo3MfUBSF4+Pj3ysrK88AHOYrUlNTY21paenSaDS3z1peunLJBoMB7e3tcLlcCAQC99Lp9K987mRZlgYHB9/RNG1VAxZ1lp0by7IIh8Mfg8FgmyzLFxxqNBqdz+d76vF4erVarTn3a19IdL5LiqJACMHW1lZoaWmpTZKkC0CaprUjIyNPPB5PL8MwllKAdKEgx3HY3NwMLS4utp2ensbz5Q8NDXV5vd7ner2+qEO62Dw5jkMkEgkFg8HWdDr9M49Djdvtfjw+Pu4mhDQCIGqbSpeyQIQQxGKxz3Nzc62yLP/I03ba6XS2T01NOY1G440rOcsVy7KIxWJfZmdnHaIo/sz3huf5R2tra3c5jsuUBQMAQgi2t7c3FhYWHKIo7p+PC4LwaX19fT2VSqFsGABUVlYiGo1+CwQCDkEQ9rL3oiiGxsbGHD6f70BRlOuBZZdmZ2fn6/z8vENRlO+CIISGh4dbJycnD2VZLvhLhqsACSHY29vbPDo6uh8Oh0/9fn+iWN7fAQD/bIILggsmegAAAABJRU5ErkJggg=="),
		UNLEFT_ARROW("iVBORw0KGgoAAAANSUhEUgAAABsAAAAZCAYAAADAHFVeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAMgSURBVHjarJbNSxtRFMXPTJKJ8+IIWbko1hoTa3DTYJbdteC+qxLUWsShWmsTJSAiRpumqG1qFy4KfpCIFhci/gM10EJbNRASdGVtNdRAddFVMuM4k3RRU4Jmkmg88Dbvvnt/nHsvwyCTySB7LikdRVGm2traBwaD4Q4ANjeYW/d//SvCtABqOzo6PKlU6s/09PQCy7I2ABXXDdMBuNnZ2fkimUymMv+kzMzMLFdVVdmzDq8DpgNwi+f5l8lkMpk5p+Xl5Q9Go9F8HTAdABPP815BEC6AslpdXX3IsmxZMAZAfXd3t08UxZQaKJFIzNpstqpynOkA1Pf09LySJElQA8Xj8fd2u91QzoIwAEx9fX2TJycnJyqcdDwen25ubjaUs/oMALPL5XojiqKo5ujg4GCqqamJnE++DIwBYOnv7/dLkqTmKLO/v//WYrFU5GtJKTAKgB6AeWBgwK8oiipod3d3wmQyMWqDLslZXV1d9ejo6ISiKJIaKBKJvLZarUyh9S0K0+v1cDqd1bIs76qBotHoRkNDQ+NZFy4Fo3MfUBSF4+Pj3ysrK88AHOYrUlNTY21paenSaDS3z1peunLJBoMB7e3tcLlcCAQC99Lp9K987mRZlgYHB9/RNG1VAxZ1lp0by7IIh8Mfg8FgmyzLFxxqNBqdz+d76vF4erVarTn3a19IdL5LiqJACMHW1lZoaWmpTZKkC0CaprUjIyNPPB5PL8MwllKAdKEgx3HY3NwMLS4utp2ensbz5Q8NDXV5vd7ner2+qEO62Dw5jkMkEgkFg8HWdDr9M49Djdvtfjw+Pu4mhDQCIGqbSpeyQIQQxGKxz3Nzc62yLP/I03ba6XS2T01NOY1G440rOcsVy7KIxWJfZmdnHaIo/sz3huf5R2tra3c5jsuUBQMAQgi2t7c3FhYWHKIo7p+PC4LwaX19fT2VSqFsGABUVlYiGo1+CwQCDkEQ9rL3oiiGxsbGHD6f70BRlOuBZZdmZ2fn6/z8vENRlO+CIISGh4dbJycnD2VZLvhLhqsACSHY29vbPDo6uh8Oh0/9fn+iWN7fAQD/bIILggsmegAAAABJRU5ErkJggg=="),
		RIGHT_ARROW("iVBORw0KGgoAAAANSUhEUgAAABsAAAAZCAYAAADAHFVeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAKUSURBVHjarNbNSxtBGAbwZ6IsbYNukI5uKMbWkGzrBkmMEDHESKQNtFAkXhTa0g9K+yf1Vjz01EMSFS1tTQ8BSYoIBU/qmlR2k4DBQ9ZDENvpJS1p6iRZtw/sYS/zY975eIcwxtAaQshfvwD6KaV+QRDsuq5vA6gC+Iku88dgjP3ztUIul+v+1tZW7vDwUJ2YmHgEYACAzQzGGONipDGY6PF4HuZyuW3WiKqqhUAg8NgM2AmzAbApijK3u7v7jbVEVdViMBh8AmAQQI8lzG6320ZHR6/s7e29YZwcHBwUJicnnwIY6gR2mhkAIJFIKPV6/SsPLBaLxVAo9KwT2BUGAAsLC3cMw8jxwKOjo+/T09MvAFAe2DUGAPPz87dPT0+zPFDTNC0cDr8EcP0i0BQGAPF43H12dvalDViKRCKvAEgAei1hABCLxW7V6/V2oN4Anc3gpTAAiEajLsMwMjywXC7rs7Ozr5tmSC6NNUp6s1wuf+KBlUpFX1xcfE4pvUoIgRWMALAtLS0larValQfu7++/kyTJUhkJgD5JkiLLy8vp8/PzHxdBhmFkwuGwx+qa9VFKo6lU6iNvRrVabTMYDLqs7EYCoM/pdMZWV1e5a1WtVjf9fv8NK+eMAOgfGRm5u7GxscmDSqXS56mpqWErNwgBILrd7ngmk2l3g3wIhULDlloMgAGv1/sgm83m25Ru7aLSmcF6AQiKoszl83kudHx8vDY2NiZZ6meiKPYoinLt5OTkLQ/SdX3F6/VSy51aEARQSrG+vn6PMVZqhQqFworP5xv8X28QAAClFMlkcoYxVml6EiTHx8eHYCJdb32Hw4F0Oj3DGNM1TXsvyzKFyZg61KIoYmdnR5Zl2YFL5Pe4vwYAhtiVuritYbQAAAAASUVORK5CYII="),
		UNRIGHT_ARROW("iVBORw0KGgoAAAANSUhEUgAAABsAAAAZCAYAAADAHFVeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAKUSURBVHjarNbNSxtBGAbwZ6IsbYNukI5uKMbWkGzrBkmMEDHESKQNtFAkXhTa0g9K+yf1Vjz01EMSFS1tTQ8BSYoIBU/qmlR2k4DBQ9ZDENvpJS1p6iRZtw/sYS/zY975eIcwxtAaQshfvwD6KaV+QRDsuq5vA6gC+Iku88dgjP3ztUIul+v+1tZW7vDwUJ2YmHgEYACAzQzGGONipDGY6PF4HuZyuW3WiKqqhUAg8NgM2AmzAbApijK3u7v7jbVEVdViMBh8AmAQQI8lzG6320ZHR6/s7e29YZwcHBwUJicnnwIY6gR2mhkAIJFIKPV6/SsPLBaLxVAo9KwT2BUGAAsLC3cMw8jxwKOjo+/T09MvAFAe2DUGAPPz87dPT0+zPFDTNC0cDr8EcP0i0BQGAPF43H12dvalDViKRCKvAEgAei1hABCLxW7V6/V2oN4Anc3gpTAAiEajLsMwMjywXC7rs7Ozr5tmSC6NNUp6s1wuf+KBlUpFX1xcfE4pvUoIgRWMALAtLS0larValQfu7++/kyTJUhkJgD5JkiLLy8vp8/PzHxdBhmFkwuGwx+qa9VFKo6lU6iNvRrVabTMYDLqs7EYCoM/pdMZWV1e5a1WtVjf9fv8NK+eMAOgfGRm5u7GxscmDSqXS56mpqWErNwgBILrd7ngmk2l3g3wIhULDlloMgAGv1/sgm83m25Ru7aLSmcF6AQiKoszl83kudHx8vDY2NiZZ6meiKPYoinLt5OTkLQ/SdX3F6/VSy51aEARQSrG+vn6PMVZqhQqFworP5xv8X28QAAClFMlkcoYxVml6EiTHx8eHYCJdb32Hw4F0Oj3DGNM1TXsvyzKFyZg61KIoYmdnR5Zl2YFL5Pe4vwYAhtiVuritYbQAAAAASUVORK5CYII="),
		REFRESH("iVBORw0KGgoAAAANSUhEUgAAABsAAAAZCAYAAADAHFVeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAARfSURBVHjarFVdSCNXFP6uyUxsJ2E10RhrdJMSIRELpTZQi1IoSFqXChYR+pAULGzxycL6C1pQFHyy+qCSXSqUFkHoFnYp22Z3fVBYVhbZgrarEBXrL6sbV2fzMzOZmdsHExttXC36wXk595z73XvuPd/R4ILQarVvWq3W0ng8bo3H4yKAOAA1XazmomQmk+lKIBBoKS8v/3x9fZ1sbm7yACQACgB63n0yALwBIBuABUBBGsvPyMhwTk9P/0wppfv7+y96enp+cjgctQBsAAwASHJDcsptOQB5APKKi4uvVlZWOnQ6nU5V1WMnpZRSlmUZn8/3sdvtfj/pX1xc/HtsbOzX4eHhX6LRaBDACwDiSSIWQAHHcZ62trahx48f/7W1tfVSEISYJEmiJElCqomiKIiiKEiSFKcnoKqqPDs7+2d1dfUNhmFKE1U6AkMIefvatWvfzM3NLdJLgqIodG1tzW+1WrOO3ocQkt/Y2Pgtz/P79HLx5MGDB9ctFosuSaavq6tr5Hn+4JSE3VgstiyK4krSBEFYEUVxhVK6KknSqzQ5S4FAoN3v92e7XK5/62ez2T4MBoPzaRJW+vv7vwoEAu9JkuQ6ODgoSRrP8yWRSMTl8/k+WFhYuJOSIwSDwe9aW1udzc3NqK2thcfjOSof5/V6qxwOR2nqAwqCcK+3t7eqo6Pje57nnzIMs0AIeZY0hmGe1dTULIyPj8+yLPscAI3FYvdu3bpVubS01Hz//v1Fo9EIjuOgqoc9rjWbzVav1/tJKlE0Gg22tLRcHxkZ2QSAnJycY1/WYDCgvr4ek5OTKCgoYIqKiv7gef7Lurq6cQBKZ2cnDAYDKD3e0xkcx+XY7fZ3Up1TU1P+JBEAPHz48IjEYDAc24AQEgMwCuBHURQVQggIIemlze12G7VaLZd0KIoSHxgYmEwN6uvrw+7uLvLy8iDLMnQ6Hebn59NuyLIssrOzwTAM9Ho9MjMzwbLs4eLQ0NAXqT8iEom8zMzMdJ1X0woLC0EphSzL8Hg8MJvNqKiogMlkgsvlQmFhIXJzcw9vtry8vH/iZJzZbM5ZW1vTJMT0tdje3obT6YSqqtja2kIkEsHOzg4AIBQKHQ8uLi5+l1IqpN6ut7e3JyHAlwubzWaWJGnqWDcuLS1bLJYqAFcS6n8p0CiKEnU6nYaSkpJPk06j0ZhdVlZmn5mZCYVCIT5BqE0Yc4ZpE3PsP7NMI0kS9vb2Nn0+30cA3kou2O32oqqqKrderzevrq7qeJ7PBXD1DLMBMCbGSewkIUl+1/b29s+6u7t/SPNWysbGBh8Oh+VzVIoAkAcHBxv8fv9vp0bl5+fj7t27X1NK+YvKfFdXV+1po/9IHSYmJvyjo6PecDj89CIfQVVV5bVkAJCVlYWmpqY7jx49qr558+YNVVV/l2V576TGnQWXyxVNK1cnHRzHIRwOP799+/ZEQ0PDK1mWRUKIQ6PRmM7bBiaT6SDtg/7fU18E/wwAZnM1jcA/VjUAAAAASUVORK5CYII="),
		CLOSE(
				"iVBORw0KGgoAAAANSUhEUgAAABsAAAAZCAYAAADAHFVeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAO4SURBVHjavJbPSyNnGMe/M5OYH8apUEtZaiGbQ3ddthWKS5XWKpR2txejBJREi0maSuzBWSTGqbUQSln6i1JpQS3iRT0pBi9C/wKpPXQPHtomVAtbFwzsTDbJZCbJzNtLhBjfSSyU/V4GZp73+bzPM9955mUIIQAAhmFQJwYAqbleRZdiz/MDgMVkUQuA5wCwALIA1CaQFgDtVZgMQKMFsZR7VpZlr42Pj384Ozsbt9ls16vJzGRhWfalSCTysSAI9202mxuAlRpJCDkvlakmvR4KhT7J5XKyYRiVRCLxo8ViuQnAZlKRJxqNJhRFKRiGURJF8RuGYW4AsANgzvMTQi7AWgC8GAwGY7IsS6SqSqVSWlxc/J7juHqgFYAnEol8lsvlnp7Ha5pWFEXxAcMwbgBWKozn+VZRFN8lhJyROum6Xl5YWPiOZdkbVaAFgDscDi/mcrkcuSx1ZWVlnOd5JxXmdDq5UCj0uqqqv1EWk0qlUo7H498CuAnAMzk5+Wk+n88TutKJROIdp9PJmbURABAIBF7VNO1XWgZVVYuCIPzg9/u/kCRJMgH9EY/H36r3BBUGAD6f7zYhhAqUZTl/dnYmm4D+FAThTZoBTWEA4PV6bxuG8ZBcXceCIPSbub0hDACGhoZe0zTtKsC/BEF4u9Gn1RQGAMPDw3clSTo1oxSLxafT09MTZutrYWyjyQCgU9f1W6qqmo01lMtlRlGUVwB4mkwa08osADrHxsZESZLkZj1UVVWdmZn5ugq0/pc2WgC8PDo6Gm9g70vSNK0YjUa/rAeawZhqUKfP54tls1kqKJvNPspkMmnas1KpVIxGow+qQFuj2WgD8MLIyMj92tlYK8MwTufn5/vD4fAtQkjKBKhMTU19DuAaAAsV5nA4np+YmPhAURTqO9J1/Z/l5eW7brcb3d3d2NraeqNQKKRMYotzc3Mf2e12F9WNLpcrPzg4+NjhcJQpPjpdWloK7u/v/8zzPHieRzqd/mVjYyNQKpVSl36SLPukp6fnd7vdXjB1o8PhQDKZfJ8QkqnZ5ePt7e33vF4v/H4/ent7wXEcOjo60NrairW1tTu6rtdW+Ghvb6+/vb29uRs5jsPOzs49QsgTXdczm5ub92KxGAKBAAKBAPr6+i5s1ul0YnV19U65XP6bEJJJJpODbW1tVOsztAOPx+Phjo6OoqlUyrW+vv6Vy+XCyckJCCE4Pj7GwcHBBWBXVxd2d3eDbrfbNjAw8NPh4SGhHXiYRqPq/xaLZ6hnCvt3AHpMUvW0LxmTAAAAAElFTkSuQmCC");

		/**
		 * Cache filled on the first loadDrawable call and never cleared; since enum constants live
		 * as long as their class, the drawable and its target density stay fixed after that call.
		 */
		private BitmapDrawable drawable;
		private final String base64Data;

		private ButtonIcon(String base64Data) {
			this.base64Data = base64Data;
		}

		/**
		 * The suppression covers the BitmapDrawable(InputStream) constructor, which Android marks
		 * deprecated because it builds the drawable without Resources.
		 */
		@SuppressWarnings("deprecation")
		public BitmapDrawable loadDrawable(Context context) {
			// Decoding happens once per constant: a later call with another Context reuses the
			// drawable built for the first caller, so its density reflects the first caller's
			// display.
			if (drawable == null) {
				// The display's horizontal dots per inch, passed with the context to
				// AndroidUtils.dpToPxRounded, gives the int used as the target density below.
				int density = AndroidUtils.dpToPxRounded(context
						.getResources().getDisplayMetrics().xdpi, context);
				// Base64.decode throws IllegalArgumentException on malformed text; the cache then
				// stays null, so the next call tries to decode again.
				byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
				// The PNG bytes are read from an in-memory stream, so no file or resource lookup
				// takes place.
				drawable = new BitmapDrawable(new ByteArrayInputStream(bytes));
				// Target density sets the drawable's reported size: intrinsic width is the bitmap
				// width scaled by target density over the bitmap's own density, so a 20-pixel-wide
				// bitmap at density 160 with target 320 reports 40.
				drawable.setTargetDensity(density);
			}

			// Returns the cached instance every time; a caller that changes its bounds or alpha
			// changes it for every other user of this icon.
			return drawable;
		}
	}

}
