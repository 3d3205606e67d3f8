/*
 * Writes an ActivityRecognitionResult into a Parcel as id-tagged fields inside a header, and
 * rebuilds one from such a Parcel. writeToParcel writes field 1 (a typed list of detected
 * activities), 1000 (the version code), then 2 and 3, all between beginHeader and finishHeader.
 * readFromParcel reads fields up to the header's end, matching them by id, so their order does not
 * matter. createFromParcel and newArray pass straight to readFromParcel and createArray.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * Parcelable creator for {@link ActivityRecognitionResult}.
 */
public class ActivityRecognitionResultCreator implements
    Parcelable.Creator {
  public static void writeToParcel(ActivityRecognitionResult target,
      Parcel dest, int flags) {
    // The returned start value must be passed to finishHeader, so every field write has to sit
    // between the two calls.
    int parcel = ParcelWriter.beginHeader(dest);
    ParcelWriter.writeTypedList(dest, 1,
        target.鷭, false);
    ParcelWriter.write(dest, 1000, target.鷭());
    ParcelWriter.write(dest, 2, target.櫯);
    ParcelWriter
      .write(dest, 3, target.ˮ͈);
    ParcelWriter.finishHeader(dest, parcel);
  }

  public Object createFromParcel(Parcel source) {
    return readFromParcel(source);
  }

  public Object[] newArray(int size) {
    return createArray(size);
  }

  public ActivityRecognitionResult readFromParcel(
      Parcel parcel) {
    int endIndex = ParcelReader.readHeader(parcel);

    // Any field missing from the parcel keeps its default here: version 0, a null activity list
    // and zero times.
    int mVersionCode = 0;
    ArrayList<DetectedActivity> mProbableActivities = null;
    long mTimestampMillis = 0;
    long mElapsedRealtimeMillis = 0;

    while (parcel.dataPosition() < endIndex) {
      int param = ParcelReader.readFieldHeader(parcel);

      switch (ParcelReader.getFieldId(param)) {
      case 1:
        mProbableActivities = ParcelReader.readTypedList(parcel,
            param, DetectedActivity.CREATOR);
        break;
      case 1000:
        mVersionCode = ParcelReader.readInt(parcel, param);
        break;
      case 2:
        mTimestampMillis = ParcelReader.readLong(parcel,
            param);
        break;
      case 3:
        mElapsedRealtimeMillis = ParcelReader.readLong(
            parcel, param);
        break;
      // Skipping unknown ids lets this method still read parcels that carry extra fields.
      default:
        ParcelReader.skipUnknownField(parcel, param);
      }
    }

    // If a read runs past the header, for example a field ending at 104 when endIndex is 100, the
    // parcel is rejected.
    if (parcel.dataPosition() != endIndex) {
      throw new ParcelReader.ParcelReadException(
          "Overread allowed size end=" + endIndex, parcel);
    }
    return new ActivityRecognitionResult(mVersionCode,
        mProbableActivities, mTimestampMillis,
        mElapsedRealtimeMillis);
  }

  public ActivityRecognitionResult[] createArray(int size) {
    return new ActivityRecognitionResult[size];
  }
}
