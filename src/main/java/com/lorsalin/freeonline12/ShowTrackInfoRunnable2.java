package com.lorsalin.freeonline12;

final class ShowTrackInfoRunnable2
implements Runnable {
    final AudioItem item;
    final Audio71449 owner;

    ShowTrackInfoRunnable2(Audio71449 a, AudioItem ai) {
        this.owner = a;
        this.item = ai;
    }

    /**
     * Shows only the item's title and duration. Every other field is blanked so values from an
     * earlier item do not appear.
     */
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio71449.access$4400(this.owner);
        // Unlike the listeners, this calls access$5100 before the fields are set.
        Audio71449.access$5100(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDuration = this.item.getDuration();
        Audio71449.access$4800(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
