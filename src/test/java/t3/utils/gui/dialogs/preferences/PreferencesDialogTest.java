package t3.utils.gui.dialogs.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.AiProviderConfig;
import t3.utils.crypto.CryptoProvider;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.crypto.KeyStoreType;
import t3.utils.properties.AppSettings;
import t3.utils.settings.model.AiSettings;

/**
 * The preferences dialog saves what its pages edit into the settings the program reads: the AI
 * helper page's service and key reach the chat settings.
 */
class PreferencesDialogTest {

    @TempDir
    Path dir;

    private Display display;
    private Shell shell;

    @BeforeEach
    void open() {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, dir.toString());
        byte[] kek = new byte[32];
        Arrays.fill(kek, (byte) 3);
        CryptoProvider.setCurrent(new CryptoProvider(kek, KeyStoreType.DefaultKeyStore, EncryptionAlgorithm.AES_GCM));
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void close() {
        shell.dispose();
        AppSettings.getInstance().setActiveAiProvider(AiProvider.OPENAI);
        AppSettings.getInstance().setClaudeAiConfig(new AiProviderConfig());
        CryptoProvider.setCurrent(null);
        System.clearProperty(AppPaths.SETTINGS_DIR_PROPERTY);
    }

    private static void collect(Composite parent, List<Control> sink) {
        for (Control c : parent.getChildren()) {
            sink.add(c);
            if (c instanceof Composite) {
                collect((Composite) c, sink);
            }
        }
    }

    /** Once the dialog is open, picks Claude, types its key and presses OK. */
    private void fillInClaude(String key) {
        display.timerExec(200, () -> {
            Shell dialog = display.getActiveShell();
            if (dialog == null || dialog == shell) {
                fillInClaude(key);
                return;
            }
            List<Control> controls = new ArrayList<>();
            collect(dialog, controls);
            for (int i = 0; i < controls.size(); i++) {
                Control c = controls.get(i);
                if (c instanceof Combo) {
                    ((Combo) c).select(AiProvider.CLAUDEAI.ordinal());
                    c.notifyListeners(SWT.Selection, null);
                } else if (c instanceof Label && "Claude API key:".equals(((Label) c).getText())) {
                    ((Text) controls.get(i + 1)).setText(key);
                }
            }
            for (Control c : controls) {
                if (c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText())) {
                    c.notifyListeners(SWT.Selection, null);
                }
            }
        });
    }

    @Test
    void theAiHelperPageSavesTheServiceAndTheKeyTheChatReads() {
        fillInClaude("sk-claude-1");
        assertEquals(Window.OK, ProxySettings.openOn(shell, "AI Helper"));

        AppSettings settings = AppSettings.getInstance();
        assertEquals(AiProvider.CLAUDEAI, settings.getAiProvider());
        assertEquals("sk-claude-1", new AiSettings(settings).getAltChatSettings().getSecret().getPassword());
        assertEquals("", new AiSettings(settings).getBasicChatSettings().getSecret().getPassword());
    }
}
