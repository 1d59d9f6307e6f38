/*
 * Receives the song-link list and the chart list once both are loaded.
 */
package com.mivorio.dev491009.app450293;

import java.util.List;

public interface ListsCallback {

    void onListsLoaded(List songLinks, List chartList);

}
