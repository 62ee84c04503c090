// Stand-in for the ZalraFen service SDK's DocumentData parcelable, which the service sends when it reads an
// ICAO document. No service runs here, so none is ever received; it carries no fields.
package com.zalrafen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentData implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
