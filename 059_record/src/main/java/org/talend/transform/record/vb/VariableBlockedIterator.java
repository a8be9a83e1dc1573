package org.talend.transform.record.vb;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.talend.transform.record.AbstractRecordIterator;
import org.talend.transform.record.BytesRecord;
import org.talend.transform.record.Messages;

public class VariableBlockedIterator extends AbstractRecordIterator<BytesRecord> {
  private static final int BDW_RDW_LEN = 8; // Both BDW and RDW need 4 bytes put together have 8 bytes

  private final int _maxBlkSize;

  private final int _minRecLen;

  private final int _maxRecLen;

  private byte[] _block;

  private boolean _eof;

  private boolean _readFromBlock;

  private int _readPosInBlock;

  private byte[] _bdwrdw = new byte[BDW_RDW_LEN];

  private byte[] _replay;

  private boolean _expectFirstRecord;

  public VariableBlockedIterator(int maxBlkSize, int minRecLen, int maxRecLen) {
    _maxBlkSize = maxBlkSize;
    _minRecLen = minRecLen;
    _maxRecLen = maxRecLen;
  }

  @Override
  public void initialize(InputStream input, long start, long len) throws IOException {
    super.initialize(input, start, len);
    _expectFirstRecord = true;
  }
  
  /**
   * Return next record in the stream.
   * @return true if a record has been found, otherwise false
   * @throws IOException if an I/O error occurred
   */
  @Override
  public boolean nextRecord() throws IOException {
    if (_eof) return false;
    if (getCurrentPosition() >= getEndPosition()) return false;
    // The first call may start mid-stream, so it scans for a header.
    if (_expectFirstRecord) {
      if (!findNextBdwRdw()) return false;
      _expectFirstRecord = false;
    }

    do {
      _block = readBlock(_bdwrdw);
      if (!validBlock(_block)) {
        // try to recover from the bad block by scanning forward in the stream,
        // starting again right after the first byte of the bad block
        _replay = _block;
        _readPosInBlock = 1;
        _readFromBlock = true;
        if (!findNextBdwRdw()) return false;
      } else {
        // block is good, so assume the remaining bytes in the stream are good as well
        int readCount = readBytes(_bdwrdw);
        if (readCount == 0) {
          // no more data, return current record
          setCurrentRecord(readCount);
          return true;
        } else if (readCount < _bdwrdw.length) {
          // not enough bytes left in stream, fail fast
          throw new IOException(Messages.getMessage("VariableBlockedIterator.BdwRdwTooShort", getCurrentPosition() - readCount, _bdwrdw.length, readCount));
        } else if (matchBdwRdw(_bdwrdw)) {
          // seems to be a valid BDW/RDW, return current record
          setCurrentRecord(readCount);
          return true;
        } else {
          // next BDW/RDW did not match, fail fast
          throw new IOException(Messages.getMessage("VariableBlockedIterator.NextBdwInvalid", getCurrentPosition() - _block.length - readCount));
        }
      }
    } while (true);
  }

  private byte[] readBlock(byte[] bdwrdw) throws IOException {
    ByteBuffer bb = ByteBuffer.wrap(bdwrdw); // bdwrdw is already read from stream
    // A big-endian signed short. matchBdwRdw has already checked that it is at least 8, so the
    // header copy below fits.
    int bdwll = bb.getShort(); // BDW length
    byte block[] = new byte[bdwll];
    System.arraycopy(_bdwrdw, 0, block, 0, BDW_RDW_LEN); // copy the BDW and RDW to block
    int i = BDW_RDW_LEN;
    int b;
    while (i < bdwll && (b = readByte()) != -1) {
      block[i++] = (byte) b;
    }
    if (i != bdwll) {
      throw new IOException(Messages.getMessage("VariableBlockedIterator.BlockTruncated", getCurrentPosition() - i, bdwll, i));
    }
    return block;
  }

  private int readByte() throws IOException {
    // After a bad block, its bytes from index 1 on are replayed before the stream, so the rescan
    // loses none of them.
    if (_readFromBlock) {
      if (_readPosInBlock < _replay.length) {
        return _replay[_readPosInBlock++] & 0xFF;
      } else {
        _readFromBlock = false;
      }
    }
    int r = read();
    // Only a stream read sets this. Once it is set, nextRecord returns false.
    _eof = (r == -1);
    return r;
  }

  private int readBytes(byte[] bytes) throws IOException {
    int bytesRead;
    for (bytesRead = 0; bytesRead < bytes.length; bytesRead++) {
      int b = readByte();
      if (b == -1) break;
      bytes[bytesRead] = (byte) b;
    }
    return bytesRead;
  }

  /**
   * Slides an 8-byte window one byte at a time until it holds a plausible BDW followed by an RDW.
   * Returns false on end of data, leaving the window partly filled.
   */
  private boolean findNextBdwRdw() throws IOException {
    int readCount = readBytes(_bdwrdw);
    if (readCount != _bdwrdw.length) return false;
    while (! matchBdwRdw(_bdwrdw)) {
      int b = readByte();
      if (b == -1) return false;
      System.arraycopy(_bdwrdw, 1, _bdwrdw, 0, readCount - 1);
      _bdwrdw[readCount - 1] = (byte) b;
    }
    return true;
  }

  private boolean validBlock(byte[] block) {
    int i = 4; // skip over BDW
    // Walks the records by their RDW lengths. They must end exactly at the block end, so a
    // remainder of 4 bytes or fewer fails.
    while (i < block.length - 4) {
      byte rdw[] = new byte[4];
      System.arraycopy(block, i, rdw, 0, 4);
      ByteBuffer bb = ByteBuffer.wrap(rdw);
      int rdwll = bb.getShort();
      int rdwzz = bb.getShort();
      if (rdwzz != 0) return false;
      if (rdwll < _minRecLen + 4) return false;
      if (rdwll > _maxRecLen + 4) return false;
      i += rdwll;
    }
    return i == block.length;
  }

  private boolean matchBdwRdw(byte[] buffer) {
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    int bdwll = bb.getShort();
    int bdwzz = bb.getShort();
    int rdwll = bb.getShort();
    int rdwzz = bb.getShort();
    if (rdwzz != 0) return false;
    if (bdwzz != 0) return false;
    if (bdwll < _minRecLen + BDW_RDW_LEN) return false; // minimum length is minRecLen + BDW + RDW
    if (bdwll > _maxBlkSize) return false;
    if (bdwll < rdwll + 4) return false;      // block must hold the BDW (4 bytes) plus the record
    if (rdwll < _minRecLen + 4) return false; // minimum RDW length is minRecLen + RDW
    if (rdwll > _maxRecLen + 4) return false; // maximum RDW length is maxRecLen + RDW
    // A block holding exactly one record: for example, RDW 24 and BDW 28.
    if (bdwll == rdwll + 4) return true;
    // Otherwise the block must have room for at least one more minimal record. With minRecLen 10
    // and RDW 24, the BDW must be at least 42.
    if (bdwll < rdwll + _minRecLen + 8) return false;
    return true;
  }
  
  // lookAhead: the bytes of the next block's BDW/RDW already read past this block
  private void setCurrentRecord(int lookAhead) {
    int pending = _readFromBlock ? _replay.length - _readPosInBlock : 0;
    BytesRecord bytesRecord = new BytesRecord(_block, getCurrentPosition() - pending - lookAhead - _block.length);
    setCurrentRecord(bytesRecord);
  }
}
