package app.ads;

import android.os.Message;

import java.io.InputStream;

/**
 * The Class ProfilePictureRequest.
 */
public class ProfilePictureRequest extends DownloadRequest2 {

	/**
	 * Pairs the downloaded bytes with the contact id given to the request. FacebookManager treats
	 * 0 or less as the user's own picture.
	 */
	public class PictureResult extends BytesResult {
		
		private byte[] imageBytes;
		private long contactId;

		public byte[] getImageBytes() {
			return imageBytes;
		}
		
		public long getContactId() {
			return contactId;
		}

		public PictureResult(byte[] imageBytes, long contactId) {
			this.imageBytes = imageBytes;
			this.contactId = contactId;
		}
	}

	//
	// Fields
	//
	
	private long contactId;
	
	//
	// Constructors
	//
	
	/**
	 * Instantiates a new profile picture request.
	 */
	public ProfilePictureRequest(String url, long contactId) {
		super(url, 2132);
		this.contactId = contactId;
	}
	
	//
	// Public Methods
	//
	
	@Override
	protected void parseResponse(InputStream stream, Message msg)
			throws AppException {
		// The base parse must run first. Its BytesResult in msg.obj is then replaced by the
		// wrapper.
		super.parseResponse(stream, msg);
		
		//get object with bytes and convert it to something more meaningful
		msg.obj = new PictureResult(((BytesResult)msg.obj).getBytes(), contactId);
	}

}
