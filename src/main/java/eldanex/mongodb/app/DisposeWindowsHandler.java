/*
 * Handles a change of encryption provider through CipherChangeCallback. It rekeys KeyedCipher with
 * the two providers in the order received, disposes every open history tab and its tab item, and
 * finally closes every SQLite store held by SqliteRegistry.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.cache.secure.KeyedCipher;
import t3.store.sqlite.pool.SqliteRegistry;
import app.galtator.ui.GaltaTorTab;
import app.galtator.ui.GaltaTorUtil;
import t3.utils.gui.common.preferences.panels.CipherChangeCallback;
import t3.utils.crypto.CryptoProvider;

class DisposeWindowsHandler implements CipherChangeCallback
{
	@Override
	public void onCipherChanged(CryptoProvider cryptoProvider, CryptoProvider cryptoProvider1) throws Exception
	{
		KeyedCipher.rekey(cryptoProvider, cryptoProvider1);

		// close all open collection history tabs
		List<GaltaTorTab> galtaTorTabs = GaltaTorUtil.openTabs();
		for (GaltaTorTab galtaTorTab : galtaTorTabs)
		{
			galtaTorTab.getTabItem().dispose();
			galtaTorTab.dispose();
		}

		SqliteRegistry.closeAll();
	}
}
