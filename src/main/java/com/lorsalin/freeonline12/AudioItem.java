/*
 * Immutable track record whose constructor replaces every null with an empty string, or with URL
 * for the type, so the getters never return null. Identity for matching and caching rests on the
 * location and its kind alone: title and tags play no part in isSameAs, and getKey hands the
 * location to the cache map as its key. The parcel form writes the seven fields in a fixed order,
 * and the creator reads them back in that same order.
 */
package com.lorsalin.freeonline12;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its title, description, location (an asset path, a file path or a
 * URL), the kind of location, and its artist, album and year where a feed gives them. Parcelable,
 * so that screens can hand it to services in intents.
 */
public final class AudioItem implements Parcelable {
	private final String title;
	private final String description;
	private final String url;
	private final TrackLocationType type;
	private final String artist;
	private final String album;
	private final String year;

	public AudioItem(String title, String description, String url, TrackLocationType type) {
		this(title, description, url, type, "", "", "");
	}

	public AudioItem(String title, String description, String url, TrackLocationType type,
			String artist, String album, String year) {
		// Normalizing here lets writeToParcel and isSameAs use the fields without null checks.
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.url = url != null ? url : "";
		// A missing type counts as a plain remote file, so such an item is cacheable.
		this.type = type != null ? type : TrackLocationType.URL;
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
	}

	/** An item with no title and no location: matches no track of a playlist. */
	public static AudioItem empty() {
		return new AudioItem("", "", "", TrackLocationType.URL);
	}

	/** Whether both are given and name the same track. */
	public static boolean isSame(AudioItem a, AudioItem b) {
		// Null on either side gives false; the null check on b happens inside isSameAs.
		return a != null && a.isSameAs(b);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	/** The track's location: an asset path, a file path or a URL. */
	public String getUrl() {
		return url;
	}

	/**
	 * Whether a shared or shown title is followed by the track's URL: only for a titled track
	 * from the network (an untitled one shows its URL as its title).
	 */
	public boolean isUriShown() {
		// For example, a titled URL track shows its title followed by its URL, while a titled
		// asset shows only its title.
		return title.length() > 0 && isRemote();
	}

	public TrackLocationType getSource() {
		return type;
	}

	public boolean isAsset() {
		return type == TrackLocationType.ASSET;
	}

	/** Whether the track is fetched over the network. */
	public boolean isRemote() {
		return type == TrackLocationType.URL || type == TrackLocationType.LIVE_STREAM;
	}

	/** A remote file (not a live stream) can be kept as an offline copy. */
	public boolean isCacheable() {
		return type == TrackLocationType.URL;
	}

	/** The key under which the offline copy of this track is kept: its location. */
	public String getKey() {
		return url;
	}

	/** Same location and same kind of location. */
	public boolean isSameAs(AudioItem other) {
		// Two items with the same location but different kinds, such as URL and LIVE_STREAM, do
		// not match.
		return other != null && url.equals(other.url) && type == other.type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(url);
		// The type travels as its enum name; valueOf in the creator throws for a name it does not
		// know.
		dest.writeString(type.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackLocationType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
