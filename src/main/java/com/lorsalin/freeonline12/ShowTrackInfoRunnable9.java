/*
 * Shows the track info for an item without fetched details. It removes dialog 3 and clears the
 * loader, fills the fields from the item alone, resets the scroll, sets showingTrackInfo and shows
 * dialog 2.
 */
package com.lorsalin.freeonline12;

final class ShowTrackInfoRunnable9 implements Runnable {
   final Audio71415 audio;
   final AudioItem item;

   ShowTrackInfoRunnable9(Audio71415 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Audio71415.clearTrackInfoLoader(this.audio);
      // Unlike the callbacks, the track info item is cleared here before the fields are filled.
      Audio71415.clearTrackInfoItem(this.audio);
      Audio71415 owner = this.audio;
      String title = this.item.getTitle();
      owner.trackInfoTitle = title;
      // Artist, album, year and stream text are blanked, so only the title and the description
      // come from the item.
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      Audio71415 detailOwner = this.audio;
      String detail = this.item.getDescription();
      detailOwner.trackInfoDescription = detail;
      Audio71415.resetTrackInfoScroll(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
