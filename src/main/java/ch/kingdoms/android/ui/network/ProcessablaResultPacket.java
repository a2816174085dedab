/*
 * Declares the callback through which replies reach a view by request code.
 */
package ch.kingdoms.android.ui.network;

import ch.android.api.network.ChResultPacket;

public interface ProcessablaResultPacket {

	public void processResultPacketOnUi(int what, ChResultPacket resultPacket);
}
