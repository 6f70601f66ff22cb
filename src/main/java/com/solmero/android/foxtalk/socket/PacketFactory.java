/*
 * An empty public class in the socket package with no members.
 */
package com.solmero.android.foxtalk.socket;

public class PacketFactory {
}
