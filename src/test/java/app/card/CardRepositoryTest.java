package app.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.CardHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.concurrent.Executors;

import app.card.packet.CryptoHelper;

/**
 * J43: the card records that issuance stores (kind 0 holder, 1 cards, 3 user) are encrypted with the key of the
 * platform key store and read back after the key is loaded again; without that key store the SDK does not start.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRepositoryTest {

    @Test
    public void issuedRecordsAreStoredEncryptedAndReadWithTheReloadedKey() throws Exception {
        String site = CardHolder.issue("INV-USER3-1");
        CardRepository store = CardRepository.getInstance();
        String row = Executors.newSingleThreadExecutor().submit(() -> store.database.getAcEncryptedDataDao().findBySiteAndType(site, 0).data).get();
        assertFalse(row.contains("holderPw"));

        // AcNFCService loads the key again when it starts: the alias is found, its pair read from the key store
        assertTrue(CryptoHelper.initKeyStore(RuntimeEnvironment.getApplication()));
        HashMap holder = store.loadRecordKind0(site);
        assertEquals("card-3", holder.get("cardId"));
        assertEquals("2", store.loadRecordListKind1(site)[0].get("cardType"));
        assertEquals("user-3", store.loadRecordKind3(site).get("userId"));
        // the last holder record is never deleted
        store.deleteRecordKind0(site);
        assertEquals(holder, store.loadFirstRecordKind0());
    }

    @Test
    public void withoutThePlatformKeyStoreTheSdkDoesNotStart() {
        CardHolder.issue("INV-USER3-1");
        Provider keyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        try {
            assertFalse(CryptoHelper.initKeyStore(RuntimeEnvironment.getApplication()));
            assertFalse(SupremaAc.getInstance().initialize(RuntimeEnvironment.getApplication(), "", false));
        } finally {
            Security.addProvider(keyStore);
        }
    }
}
