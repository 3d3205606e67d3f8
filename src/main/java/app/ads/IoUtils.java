package app.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IoUtils
{
	/* File and stream handling */

	public static byte[] readFileBytes(String filename) throws IOException
	{
		File file = new File(filename);
		// The whole file is loaded into a single array, so files longer than Integer.MAX_VALUE
		// bytes are rejected.
		if (file.length() > Integer.MAX_VALUE)
		{
			throw new IOException("File too long: " + file.length());
		}
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		DataInputStream dis = null;
		try
		{
			in = new FileInputStream(file);
			dis = new DataInputStream(in);
			dis.readFully(data);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			if (dis != null)
			{
				dis.close();
			}
		}
		return data;
	}

	/**
	 * Read an InputStream fully and return its contents as an array of bytes.
	 * @param in InputStream to read data from
	 * @param bufferSize The size in bytes of the buffer to allocate for reading
	 * @return An array of bytes (byte[]) containing the data from the input stream
	 * @throws IOException
	 */
	public static byte[] readAllBytes(InputStream in, int bufferSize) throws IOException
	{
		// bufferSize must be greater than zero. With an empty buffer, read returns 0 and the loop
		// never ends. The stream is not closed here.
		byte[] buffer = new byte[bufferSize];
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();

		int byteCount;
		while ((byteCount = in.read(buffer)) != -1)
		{
			tmp.write(buffer, 0, byteCount);
		}
		return tmp.toByteArray();
	}

	/**
	 * Copy one file to another
	 * @param oldFile Source file
	 * @param newFile Destination file
	 * @throws IOException
	 */
	public static void copyFile(File oldFile, File newFile) 
	throws IOException
	{
		// 1<<17 is 131072 bytes, which is 128 KiB.
		copyFile(oldFile,newFile,1<<17);
	}

	/**
	 * Copy one file to another
	 * @param oldFile Source file
	 * @param newFile Destination file
	 * @param bufferSize size of buffer
	 * @throws IOException
	 */
	public static void copyFile(File oldFile, File newFile, int bufferSize) 
	throws IOException
	{
		// An existing destination file is truncated and overwritten.
		InputStream in = new FileInputStream(oldFile); //source
		try
		{
			newFile.createNewFile();
			OutputStream out = new FileOutputStream(newFile); //destination
			try
			{
				copyStream(in, out, bufferSize);        
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Write an array of bytes to a file
	 * @param file target file
	 * @param array array of bytes to write
	 * @throws IOException
	 */
	public static void writeFileBytes(File file, byte[] array)
	throws IOException
	{
		FileOutputStream outStream = null;
		try
		{
			outStream = new FileOutputStream(file);
			outStream.write(array);
			outStream.close();
		}
		finally
		{
			if (outStream != null)
			{
				outStream.close();
			}
		}
	}

	/**
	 * Copy data from one stream to another
	 * @param in Source stream
	 * @param out Destination stream
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		copyStream(in, out, 1<<17);
	}
	
	/**
	 * Copy data from one stream to another
	 * @param in Source stream
	 * @param out Destination stream
	 * @param bufferSize size of buffer
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException
	{
		byte[] buf = new byte[bufferSize];
		int len;
		while ((len = in.read(buf)) != -1)
		{
			out.write(buf, 0, len);
		}
	}

	public static boolean fileExists(String file)
	{
		return new File(file).exists();
	}

	/**
	 * Read until end of stream or number of bytes have been read
	 * Returns array of bytes with length number of bytes that were read
	 * @param is
	 * @param length number of bytes to read
	 * @return
	 * @throws IOException if EOS is reached before all of the bytes were read
	 */
	private static byte[] readFully(InputStream is, int length) throws IOException
	{
		byte[] buf = new byte[length];
		int read = 0;
		while (read < length)
		{
			int n = is.read(buf, read, length-read);
			if (n == -1)
			{//EOS
				break;
			}
			read += n;
		}
		if (read != length)
		{
			throw new IOException("Expected " + length + " bytes, read " + read + " bytes");
		}
		return buf;
	}

	/* Int/long/string serialization */

	/**
	 * Write out int to stream in little-endian packed binary format (LSB first)
	 * @param out
	 * @param value
	 * @throws IOException
	 */
	public static void writeInt(OutputStream out, int value) throws IOException
	{
	    // For example, 1 is written as the bytes 01 00 00 00.
	    ByteBuffer buf = ByteBuffer.allocate(4);
	    buf.order(ByteOrder.LITTLE_ENDIAN);
	    out.write(buf.putInt(value).array());
	}

	/**
	 * Read int from stream in little-endian packed binary format (LSB first)
	 * @param in
	 * @return int
	 * @throws IOException
	 */
	public static int readInt(InputStream in) throws IOException
	{
		byte[] bytes = readFully(in, 4);
	    ByteBuffer buf = ByteBuffer.wrap(bytes);
	    buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getInt();
	}
	/**
	 * Write out long to stream in little-endian packed binary format (LSB first)
	 * @param out
	 * @param value
	 * @throws IOException
	 */
	public static void writeLong(OutputStream out, long value) throws IOException	
	{
	    ByteBuffer buf = ByteBuffer.allocate(8);
	    buf.order(ByteOrder.LITTLE_ENDIAN);
	    out.write(buf.putLong(value).array());
	}

	/**
	 * Read long from stream in little-endian packed binary format (LSB first)
	 * @param in input stream
	 * @return long
	 * @throws IOException
	 */
	public static long readLong(InputStream in) throws IOException
	{

		byte[] bytes = readFully(in, 8);
	    ByteBuffer buf = ByteBuffer.wrap(bytes);
	    buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getLong();
	}
	
	/**
	 * Write a UTF-8 encoded string to an output stream.  An 8 byte length is written first, then the data.
	 * @param out
	 * @param string
	 * @throws IOException
	 */
	public static void writeString(OutputStream out, String string) throws IOException
	{
		// The format is an 8-byte little-endian length of the UTF-8 bytes, followed by those
		// bytes. For example, "é" is written with a length of 2.
		byte[] buf = string.getBytes("UTF-8");
		writeLong(out, buf.length);
		out.write(buf, 0, buf.length);
	}

	/**
	 * Read a UTF-8 encoded string from an input stream
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static String readString(InputStream in) throws IOException
	{
		// The length is narrowed to int, and negative values are rejected.
		int length=(int)(readLong(in));
		if (length < 0)
		{
			throw new IOException("String size should be positiv value");
		}
		byte[] buf = readFully(in, length);
		return new String(buf,"UTF-8");
	}
	
	/**
	 * Write map
	 */
	public static void writeMap(Map<String,String> headers, OutputStream out) throws IOException
	{
        // The format is a 4-byte count followed by alternating key and value strings. A null map
        // writes count 0, so it reads back as an empty map.
        if (headers != null)
        {
        	IoUtils.writeInt(out,headers.size());
        	for (Map.Entry<String,String> header : headers.entrySet())
        	{
        		IoUtils.writeString(out, header.getKey());
        		IoUtils.writeString(out, header.getValue());
        	}
        }
        else
        {
        	IoUtils.writeInt(out, 0);
        }
	}
	
	/**
	 * Read map
	 */
	public static Map<String, String> readMap(InputStream in) throws IOException
	{
		int size = IoUtils.readInt(in);
		if (size < 0)
		{
			throw new IOException("Map size should be positiv value");
		}
		
		Map<String, String> values;
		// The empty map returned for size 0 is immutable. Keys and values are interned.
		if (size == 0)
		{
			values = Collections.emptyMap();
		}
		else
		{
			values = new HashMap<String,String>(size);
		}
		for (int i = 0; i < size; i++)
		{
			values.put(IoUtils.readString(in).intern(), IoUtils.readString(in).intern());
		}
		return values;
	}
}
