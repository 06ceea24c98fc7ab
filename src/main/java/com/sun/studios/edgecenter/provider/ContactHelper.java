/*
 * Reads contact data through a ContentResolver and turns it into either a delimited text record or
 * a bitmap icon. getContactInfo joins the display name, phone numbers and email addresses into one
 * string, using ";" between groups and "," inside a group. getContactPhoto first calls getPhotoUri
 * to confirm that the contact has a photo data row and to build the photo URI. It then decodes and
 * scales that photo and, for the circle icon type, masks it through getCroppedBitmap.
 */
package com.sun.studios.edgecenter.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.ByteArrayInputStream;

public class ContactHelper {
	public final static String CONTACT_FIELD_SPLITER = ",";
	public final static String CONTACT_SPLITER = ";";
	public final static int ICON_TYPE_CIRCLE = 0;
	public final static int ICON_TYPE_NORMAL = 1;
	
	/**
	 * Example: a contact named N with phones 111 and 222 and email e@x gives "N;111,222;e@x".
	 * Emails are queried only inside the phone-number branch, so a contact without a phone number
	 * yields just the name.
	 */
	public static String getContactInfo(Uri contactData, ContentResolver cr) {
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);

		Cursor cursor = cr.query(contactData, null, null, null, null);
		// Only the first row is read, so contactData is expected to identify a single contact that
		// exists.
		cursor.moveToFirst();
		String name = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		sb.append(name);
		String id = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));

		String hasNumber = cursor
				.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

		// HAS_PHONE_NUMBER comes back as a string and is parsed before the phone and email lookups
		// are chosen.
		if (Integer.parseInt(hasNumber) > 0) {
			int phoneCount = 0;
			Cursor phones = cr
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { id }, null);
			while (phones.moveToNext()) {
				String phone = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Log.d("Hoa", phone);
				// The first number is prefixed with ";" to open the phone group, and later ones
				// with ",". The email loop below follows the same pattern for its own group.
				if (phoneCount == 0)
					sb.append(CONTACT_SPLITER + phone);
				else
					sb.append(CONTACT_FIELD_SPLITER + phone);
				phoneCount = phoneCount + 1;
			}
			phones.close();

			Cursor emails = cr
					.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ " = ?", new String[] { id }, null);

			int emailCount = 0;
			while (emails.moveToNext()) {
				String email = emails
						.getString(emails
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				Log.d("Hoa", "- " + email);
				if (emailCount == 0)
					sb.append(CONTACT_SPLITER + email);
				else
					sb.append(CONTACT_FIELD_SPLITER + email);
				emailCount = emailCount + 1;
			}
			emails.close();
		}
		cursor.close();
		return sb.toString();
	}
		/**
		 * Returns null if there is no photo URI, the cursor is null, there is no row, or the blob
		 * is null. Otherwise it returns the photo scaled to width x height, cropped to a circle of the
		 * given radius when iconType equals ICON_TYPE_CIRCLE.
		 */
		public static Bitmap getContactPhoto(ContentResolver cr, Uri uri, int width, int height, int radius, int iconType) {
	        // The blob query runs only when getPhotoUri returned a URI. That happens only when the
	        // Data table holds a photo row for the contact.
	        Uri photoUri = getPhotoUri(cr, uri);
		    if (photoUri != null) {
		    Cursor cursor = cr.query(photoUri,
		            new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
		    if (cursor == null) {
		        return null;
		    }
		    try{
			     if (cursor.moveToFirst()) {
			         byte[] data = cursor.getBlob(0);
			         Bitmap bitmapOriginal ;
			         if (data != null) {
			        	 bitmapOriginal = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
			        	 // Scaling ignores the source aspect ratio, and the false flag turns off
			        	 // filtering. The crop radius is separate from width and height, so a
			        	 // radius above half the size leaves the image uncropped.
			        	 bitmapOriginal = Bitmap.createScaledBitmap(bitmapOriginal, width, height, false);
			        	 if(iconType ==ICON_TYPE_CIRCLE)
			        		 return getCroppedBitmap(bitmapOriginal, radius);
			        	 else 
			        		 return bitmapOriginal;
			         }
			     }
		    }
		    finally {
		    	if(cursor != null)
		    		cursor.close();
		    }
		}
		return null;
	}
	
	/**
	 * Draws an opaque circle on a transparent ARGB_8888 canvas of the same size. It then draws the
	 * bitmap with SRC_IN, which keeps source pixels only where the circle has alpha, so everything
	 * outside the radius stays transparent.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, float radius) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	   
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	   
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    // Integer division places the centre at 50 for a 101-pixel width. Only the paint's alpha
	    // matters for the SRC_IN mask, not its colour.
	    canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    //Draw bitmap
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	   
	    return output;
	}
	
	public static Uri getPhotoUri(ContentResolver cr,Uri contactUri) {
		Uri myPhotoUri = null;
		Cursor cursor = cr.query(contactUri, null, null, null, null);
		cursor.moveToFirst();
		String _id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor c = null;
        try {
        	// The MIMETYPE literal is built into the selection, while the contact id is bound
        	// through "?". A missing cursor, an empty result or any exception in this block
        	// returns null. The finally block closes both cursors on every path out.
        	c = cr.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=? AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    new String[] { _id }, null);
            if(c == null){
            	return myPhotoUri;
            }
            if(c.moveToFirst()) {
            } else return myPhotoUri;
        } catch (Exception e){
        	e.printStackTrace();
        	return myPhotoUri;
        } finally {
        	cursor.close();
        	if (c != null)
        		c.close();
        }
        // The URI is built only after a photo row was found. It has the form contacts/<id> with
        // the photo directory appended.
        Uri my_contact_Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(_id));
        myPhotoUri = Uri.withAppendedPath(my_contact_Uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return myPhotoUri;
    }
}
