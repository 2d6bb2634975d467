/*
 * Wraps an Android Bitmap so it survives Java serialization: the bitmap field is transient, and
 * the custom writeObject and readObject hooks store it as PNG bytes after the default fields, then
 * decode those bytes back.
 */
package com.norredex.fitness.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public class CachedBitmap implements Serializable {

	private static final long serialVersionUID = -6298516694275121291L;

	public CachedBitmap() {
		super();
	}
	
	public CachedBitmap(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
	}

	public transient Bitmap bitmap;
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		try {
			// A stream written without a bitmap has no trailing object, so this read raises
			// OptionalDataException and bitmap stays null.
			byte[] bytes = (byte[]) ois.readObject();
			if (bytes != null && bytes.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} catch (OptionalDataException e) {	
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
				oos.writeObject(baos.toByteArray());
			}
		}
	}
	
}
