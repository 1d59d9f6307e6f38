/*
 * One entry of the audio cache. A new entry is NONE, unflagged, with an empty path and zero
 * progress, which is also what empty() returns; the fixed serialVersionUID lets whole entries be
 * serialized and read back.
 */
package com.mivorio.dev491009.app450293;

import java.io.Serializable;

/**
 * One cache entry: its state, whether its file is downloaded (the item flag), the local file path
 * and the stored play progress.
 */
public final class CacheItem implements Serializable {
	private static final long serialVersionUID = 1L;

	CacheState state = CacheState.NONE;
	boolean flag;
	String localPath = "";
	int progress;

	/** The item for a URL that has no entry. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	public boolean isFlagged() {
		return flag;
	}
}
