/*
 * Shows Radio89309's playback position, setting the seek bar when one exists and always updating
 * the time text, then reposts itself one second later while the service is playing.
 */
package com.mivorio.dev491009.app450293;

final class AltProgressUpdateTask implements Runnable {
  final Radio89309 radio;

  AltProgressUpdateTask(Radio89309 a) { radio = a; }

  @Override
  public final void run() {
    if (radio.audioService == null) return;
    if (radio.seekBar != null) {
      final int pos = radio.audioService.getPosition();
      // A position of -1 shows "0:00", yet the seek bar is still given -1.
      if (pos != -1) {
        radio.seekBar.setProgress(pos);
        radio.setCurrentTime(TimeFormatter.format(pos));
      } else {
        radio.seekBar.setProgress(pos);
        radio.setCurrentTime("0:00");
      }
      // Reposting only while playing means the loop ends on pause or stop and has to be started
      // again from elsewhere.
      if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
    } else {
      int pos = radio.audioService.getPosition();
      if (pos != -1) radio.setCurrentTime(TimeFormatter.format(pos));
      else radio.setCurrentTime("0:00");
      if (radio.audioService.isPlaying()) radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
    }
  }
}
