package org.talend.transform.io.cobol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.utils.ReaderInputStream;
import org.xml.sax.SAXException;

/**
 * An input stream of bytes.
 */
public class InputBytesStream implements BytesStream {

  /**
   * The input stream end-of-file indicator.
   */
  public static final int EOF = -1;

  /**
   * The input bytes stream.
   */
  private final InputStream _is;

  /**
   * The number of bytes read from the stream.
   */
  private long _bytesRead = 0;

  /**
   * The offset into the stream the current bytes starts.
   */
  private long _offset = 0;

  /**
   * Indicates that the end of file has been reached.
   */
  private boolean _eof = false;

  /**
   * The system identifier. May be <code>null</code>.
   */
  private String _systemId;

  /**
   * The public identifier. May be <code>null</code>.
   */
  private String _publicId;

  /**
   * Creates a new COBOL data byte input stream.
   *
   * @param input the COBOL data source
   */
  public InputBytesStream(Source input) throws SAXException {
    // The stream is resolved once, here; a null or unsupported source fails construction with a
    // SAXException.
    _is = getInputStream(input);
  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#read(byte[], int, int)
   */
  @Override
  public int read(byte[] buf, int start, int len) throws IOException {

    int remaining = len;

    // A single InputStream.read may return fewer bytes than asked for, so this loops until the
    // request is filled. For example, len 10 may be filled as 4 bytes and then 6.
    for (int count; remaining > 0; remaining -= count) {
      int location = len - remaining;
      // Keep reading until the requested length is filled or the end of
      // the stream is reached.
      count = _is.read(buf, start + location, remaining);
      // Break before the loop update runs; otherwise subtracting the -1 EOF marker would grow
      // remaining by one.
      if (EOF == count) {
        _eof = true;
        break;
      }
    }

    // The new offset is the original byte count.
    _offset = _bytesRead;

    // Keep track of how many bytes were read.
    int read = len - remaining;
    // The offset is where this read began. After 100 bytes, a 20-byte read sets offset 100 and
    // bytes read 120.
    _bytesRead += read;

    // Less than len is returned only once EOF is hit. The result is 0 when len is 0 or the stream
    // is already exhausted.
    return read;
  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#getBytesRead()
   */
  @Override
  public long getBytesRead() {
    return _bytesRead;
  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#getOffset()
   */
  @Override
  public long getOffset() {
    return _offset;
  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#isEof()
   */
  @Override
  public boolean isEof() {
    return _eof;
  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#reset()
   */
  @Override
  public void reset() {
    // Not used for this implementation
  }

  /**
   * Extracts the input stream from the supplied input of raw data.
   *
   * @param input the input of raw data
   * @return the extracted input stream
   * @throws SAXException if there is a problem getting the input stream
   */
  private InputStream getInputStream(Source input) throws SAXException {
    if (input == null) {
      throw new SAXException(Messages
          .getMessage("CobolSaxReader.NullSource")); //$NON-NLS-1$
    }
    // The system id is kept for every source type, but the public id is set only for a
    // StreamSource.
    _systemId = input.getSystemId();
    InputStream is = null;
    if (input instanceof StreamSource) {
      is = getInputStream((StreamSource) input);
    } else if (input instanceof ObjectSource) {
      is = getInputStream((ObjectSource) input);
    } else {
      throw new SAXException(
          Messages.getMessage("CobolSaxReader.UnsupportedSource", //$NON-NLS-1$
          input.getClass().getName()));
    }
    // Wrap only when the stream is not already buffered, so buffering is never doubled.
    return is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
  }

  /**
   * Extracts the input stream from the supplied stream source.
   *
   * @param input the stream source
   * @return the extracted input stream
   * @throws SAXException if there is a problem getting the input stream
   */
  private InputStream getInputStream(StreamSource input) throws SAXException {
    _publicId = input.getPublicId();
    try {
      InputStream is = null;
      // Priority order is byte stream, then system id opened as a URL, then reader.
      if (input.getInputStream() != null) {
        is = input.getInputStream();
      } else if (input.getSystemId() != null) {
        // The system id must be a full URL; a malformed one surfaces as a SAXException.
        URL url = new URL(input.getSystemId());
        is = url.openStream();
      } else if (input.getReader() != null) {
        is = new ReaderInputStream(input.getReader());
      } else {
        throw new SAXException(
            Messages.getMessage("CobolSaxReader.UnsupportedStreamSource")); //$NON-NLS-1$
      }
      return is;
    } catch (MalformedURLException e) {
      throw new SAXException(e);
    } catch (IOException e) {
      throw new SAXException(e);
    }
  }

  /**
   * Extracts the input stream from the supplied object source.
   *
   * @param input the object source
   * @return the extracted input stream
   * @throws SAXException if there is a problem getting the input stream
   */
  private InputStream getInputStream(ObjectSource input) throws SAXException {

    Object content = input.getObject();

    if (content == null) {
      throw new SAXException(
          Messages.getMessage("CobolSaxReader.UnsupportedObjectSource", content)); //$NON-NLS-1$
    }

    if (content instanceof InputStream) {
      return (InputStream) content;
    } else if (content instanceof ByteBuffer) {
      ByteBuffer buffer = ((ByteBuffer) content).duplicate();
      byte[] payload = new byte[buffer.remaining()];
      buffer.get(payload);
      return new ByteArrayInputStream(payload);
    } else if (content instanceof byte[]) {
      byte[] payload = (byte[]) content;
      return new ByteArrayInputStream(payload);
    }

    throw new SAXException(Messages.getMessage(
        "CobolSaxReader.UnsupportedObjectSource", input.getObject().getClass().getName())); //$NON-NLS-1$

  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#getPublicId()
   */
  @Override
  public String getPublicId() {
    return _publicId;
  }

  /*
   * (non-Javadoc)
   * @see org.talend.transform.io.cobol.BytesStream#getSystemId()
   */
  @Override
  public String getSystemId() {
    return _systemId;
  }

  /**
   * Closes the underlying input stream.
   *
   * @throws IOException if the stream cannot be closed
   */
  public void close() throws IOException {
    // A later read after close fails in the underlying stream.
    if (_is != null) {
      _is.close();
    }
  }

}
