package sg.vallavio.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import sg.vallavio.Constants;

public class MiscUtils {

	/**
	 * Java-serialises an object, e.g. to pass it to or from the service. Null when that fails.
	 */
	public static byte[] objectToBytes(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "Cannot serialise " + o, e);
			return null;
		}
	}

	/**
	 * The object that objectToBytes wrote. Null for null bytes or when they can't be read.
	 */
	public static Object bytesToObject(byte[] b) {
		if (b == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "Cannot deserialise", e);
			return null;
		} catch (ClassNotFoundException e) {
			Log.e(Constants.LOG_TAG, "Cannot deserialise", e);
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return new CommonUtils(context).getDeviceId();
	}

	public static void Sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
