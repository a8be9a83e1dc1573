package org.talend.transform.signature;

public abstract class AbstractSignature implements Signature {

	private final int _signatureLen;
	private final byte[] _buffer;
	private int _position;

	/**
	 * The buffer holds one byte per signature byte; the first _position bytes are the part matched
	 * so far.
	 */
	public AbstractSignature(int signatureLen) {
		_signatureLen = signatureLen;
		_buffer = new byte[signatureLen];
		_position = 0;
	}

	@Override
	public void init() {
		_position = 0;
	}

	@Override
	public boolean add(byte b) {
		// Once the signature is complete, _position equals the buffer length, so every further
		// add() throws until init() resets it.
		if (_position >= _buffer.length)
			throw new IllegalStateException("Buffer already filled. Did you forget to call the init() method?");
		_buffer[_position] = b;
		// Only the byte at the current position is compared, because the bytes before it have
		// already matched.
		if (match(_buffer, _position)) {
			_position++;
			return true;
		} else {
			// On a mismatch, drop the oldest byte and test whether the remaining bytes, including
			// the new one, are a prefix of the signature. Repeat until one fits or nothing is
			// left.
			while (_position > 0) {
				System.arraycopy(_buffer, 1, _buffer, 0, _position);
				if (matchFromStart(_buffer, _position))
					return true; // signature is preceded by some garbage
				_position--;
			}
		}
		// Reached only with _position at 0, meaning no prefix of the signature ends at this byte.
		return false;
	}

	/**
	 * Check if the 'position'-th byte of the 'buffer' array matches the position-th byte of the signature
	 * 
	 * @param buffer
	 *            the byte array to check
	 * @param position
	 *            the <i>exact</i> position to check against (byte can have matched before but this information is not kept)
	 */
	protected abstract boolean match(byte[] buffer, int position);

	/**
	 * Check if the 'length' first bytes of the 'buffer' array match the signature from scratch
	 * 
	 * @param buffer
	 *            the byte array to check
	 * @param length
	 *            the length of the 'buffer'
	 */
	public abstract boolean matchFromStart(byte[] buffer, int length);

	@Override
	public boolean isComplete() {
		return _position == _signatureLen;
	}

	@Override
	public int getLength() {
		return _signatureLen;
	}

	@Override
	public int getPosition() {
		return _position;
	}

	@Override
	public byte[] getBuffer() {
		return _buffer;
	}
}
