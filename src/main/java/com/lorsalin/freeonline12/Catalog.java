package com.lorsalin.freeonline12;

/**
 * A catalog of playlists, the owner of each Category.
 */
final class Catalog {
}
