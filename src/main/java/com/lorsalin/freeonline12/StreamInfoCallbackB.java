/*
 * Receives fetched stream metadata for an item and fills Audio71416's track info fields. It builds
 * a title that includes the current song and a multi-line stream summary, then shows dialog 2.
 * Unlike the Audio71415 callback, it clears trackInfoTask, trackInfoScrollY and trackInfoItem by
 * direct assignment.
 */
package com.lorsalin.freeonline12;

final class StreamInfoCallbackB implements StreamInfoListener3 {
   final Audio71416 audio;
   final AudioItem item;

   StreamInfoCallbackB(Audio71416 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamMetadata metadata) {
      // The loader dialog goes and the task reference is dropped before any metadata is inspected.
      this.audio.removeDialog(3);
      this.audio.trackInfoTask = null;
      String text;
      // Null metadata or the identical empty instance leaves only the item title and an empty
      // stream text.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         StringBuilder titleBuilder = new StringBuilder();
         // Example: item "X" playing song "Y" yields "X", two line separators, "Y"; with no song
         // title the title is just "X".
         if(metadata.getSongTitle().length() > 0) {
            text = this.item.getTitle();
            this.audio.trackInfoTitle = titleBuilder.append(text).append(separator).append(separator).append(metadata.getSongTitle()).toString();
         } else {
            this.audio.trackInfoTitle = this.item.getTitle();
         }

         StringBuilder infoBuilder = new StringBuilder();
         String line;
         Object[] listenerArgs;
         // A status of 0 means offline text; any other value means online.
         if(metadata.getStatus() != 0) {
            text = this.audio.getString(R.string.metadata_status_online);
         } else {
            text = this.audio.getString(R.string.metadata_status_offline);
         }

         StringBuilder statusPart = infoBuilder.append(text);
         listenerArgs = new Object[2];
         int currentListeners = metadata.getCurrentListeners();
         listenerArgs[0] = Integer.valueOf(currentListeners);
         int uniqueListeners = metadata.getUniqueListeners();
         listenerArgs[1] = Integer.valueOf(uniqueListeners);
         // The current-listeners line takes two arguments, current first and unique second; peak,
         // max and bitrate each take one, and every line but the last ends with the separator.
         line = this.audio.getString(R.string.metadata_current_listeners, listenerArgs);
         StringBuilder listenersPart = statusPart.append(separator).append(line).append(separator);
         Object[] peakArgs = new Object[1];
         int peakListeners = metadata.getPeakListeners();
         peakArgs[0] = Integer.valueOf(peakListeners);
         line = this.audio.getString(R.string.metadata_peak_listeners, peakArgs);
         StringBuilder peakPart = listenersPart.append(line).append(separator);
         Object[] maxArgs = new Object[1];
         int maxListeners = metadata.getMaxListeners();
         maxArgs[0] = Integer.valueOf(maxListeners);
         line = this.audio.getString(R.string.metadata_max_listeners, maxArgs);
         StringBuilder maxPart = peakPart.append(line).append(separator);
         Object[] bitrateArgs = new Object[1];
         int bitrate = metadata.getBitrate();
         bitrateArgs[0] = Integer.valueOf(bitrate);
         line = this.audio.getString(R.string.metadata_bitrate, bitrateArgs);
         this.audio.trackInfoShoutcast = maxPart.append(line).toString();
      } else {
         this.audio.trackInfoTitle = this.item.getTitle();
         this.audio.trackInfoShoutcast = "";
      }

      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      // The scroll offset is reset so the dialog opens at the top.
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      // trackInfoItem is cleared after the fields are filled and before dialog 2 is shown.
      this.audio.trackInfoItem = null;
      this.audio.showDialog(2);
   }
}
