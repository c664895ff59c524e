/*
 * Receives fetched track details for an item and fills Audio71415's track info fields. It removes
 * dialog 3, clears the loader, fills the fields, resets the scroll, sets showingTrackInfo, clears
 * the item and shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback15 implements TrackInfoListener3 {
   final Audio71415 audio;
   final AudioItem item;

   TrackInfoCallback15(Audio71415 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.audio.removeDialog(3);
      Audio71415.clearTrackInfoLoader(this.audio);
      Audio71415 owner = this.audio;
      String title = this.item.getTitle();
      owner.trackInfoTitle = title;
      // A null result still shows the dialog, with artist, album and year blank.
      if(info != null) {
         Audio71415 artistOwner = this.audio;
         String artist = info.getArtist();
         artistOwner.trackInfoArtist = artist;
         Audio71415 albumOwner = this.audio;
         String album = info.getAlbum();
         albumOwner.trackInfoAlbum = album;
         Audio71415 yearOwner = this.audio;
         String year = info.getYear();
         yearOwner.trackInfoYear = year;
      } else {
         this.audio.trackInfoArtist = "";
         this.audio.trackInfoAlbum = "";
         this.audio.trackInfoYear = "";
      }

      // Track details never carry stream text, so it is always blanked here.
      this.audio.trackInfoShoutcast = "";
      Audio71415 detailOwner = this.audio;
      String detail = this.item.getDescription();
      detailOwner.trackInfoDescription = detail;
      Audio71415.resetTrackInfoScroll(this.audio);
      this.audio.showingTrackInfo = true;
      // The item reference is cleared only after every field is set from it.
      Audio71415.clearTrackInfoItem(this.audio);
      this.audio.showDialog(2);
   }
}
