/*
 * Drives the client's real Swing windows end to end against GreenMail's SMTP and POP3 servers,
 * whose ports are picked at run time and read back from greenMail. pulisci resets the shared state
 * before each test: open windows, config.bin and the copies in Inviati. scriviConfig writes
 * config.bin, and finestra finds the window a click opened. premi clicks a button whose handler
 * blocks on a dialog, answers that dialog and returns its message. The cancel path of the guided
 * setup runs through main in a second JVM.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jakarta.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * One test a job, through the real windows under Xvfb, against GreenMail's SMTP and POP3 on
 * loopback. Surefire runs them in target/prova, where config.bin and Inviati/ are made.
 */
class ClientDiPostaTest
{
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(
            ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));

    /**
     * Clearing Inviati makes the first free copy number 0 again, which the send test relies on;
     * the guided-setup test also calls this directly between its rounds.
     */
    @BeforeEach
    void pulisci() throws Exception
    {
        for (Window w : Window.getWindows())
        {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        new File("config.bin").delete();
        File[] inviati = new File("Inviati").listFiles();
        for (int i = 0; inviati != null && i < inviati.length; i++)
        {
            inviati[i].delete();
        }
    }

    /**
     * The seven lines follow the order invio and eliminazione read: header, SMTP host, SMTP port,
     * POP3 host, POP3 port, address, password. Only the SMTP port is a parameter, so a test can
     * point sending at a closed or refusing port; POP3 always uses GreenMail's.
     */
    static void scriviConfig(int portaSMTP, String password) throws Exception
    {
        Files.write(Path.of("config.bin"), List.of("Impostazioni", "localhost", "" + portaSMTP,
                "localhost", "" + greenMail.getPop3().getPort(), "mario@localhost", password));
    }

    /**
     * Window.getWindows also returns disposed windows, so isShowing keeps only live ones; the
     * result is the first match, or null if none is showing.
     */
    static <T extends Window> T finestra(Class<T> classe)
    {
        for (Window w : Window.getWindows())
        {
            if (classe.isInstance(w) && w.isShowing())
            {
                return classe.cast(w);
            }
        }
        return null;
    }

    // Presses a button that opens a JOptionPane, types the password if it asks for one, answers it
    // with Yes/OK and returns its message.
    static String premi(JButton bottone, String... password) throws Exception
    {
        // The click is queued rather than waited for, because the handler stays inside the modal
        // dialog until it is answered, and waiting here would never return.
        SwingUtilities.invokeLater(bottone::doClick);
        // Polls every 100 ms, giving up after 100 tries (about ten seconds).
        for (int t = 0; finestra(JDialog.class) == null; t++)
        {
            assertTrue(t < 100, "nessun dialogo");
            Thread.sleep(100);
        }
        JOptionPane pane = (JOptionPane) finestra(JDialog.class).getContentPane().getComponent(0);
        // eliminazione asks for the password with a JPasswordField as the message, so the field is
        // filled before the dialog closes; a call without a password throws here.
        if (pane.getMessage() instanceof JPasswordField campo)
        {
            campo.setText(password[0]);
        }
        // Setting the value closes the dialog and lets the handler resume; the empty task that
        // follows runs only after the handler returns, so its file and mail effects are visible to
        // the assertions.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
        SwingUtilities.invokeAndWait(() -> {});
        return pane.getMessage().toString();
    }

    /**
     * invokeAndWait takes a Runnable with no result, so the new window is found again by its
     * class.
     */
    static invio finestraPrincipale() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> new invio());
        return finestra(invio.class);
    }

    @Test
    void configurazioneGuidataScriveConfigEApreLaFinestraPrincipale() throws Exception
    {
        // Both states of the save-password box: unchecked must store the placeholder the client
        // checks for instead of the password.
        for (boolean salva : new boolean[] {false, true})
        {
            pulisci();
            SwingUtilities.invokeAndWait(() -> configurazione.main(null));
            configurazione c = finestra(configurazione.class);
            SwingUtilities.invokeAndWait(() -> {
                c.txtSMTP.setText("smtp.esempio.it");
                c.txtPortaSMTP.setText("25");
                c.txtPOP3.setText("pop.esempio.it");
                c.txtPortaPOP3.setText("110");
                c.txtIndirizzo.setText("mario@esempio.it");
                c.txtPassword.setText("segreta");
                c.salvaPW.setState(salva);
                for (int i = 0; i < 4; i++)
                {
                    c.btAvanti.doClick();
                }
            });
            assertEquals(List.of("Impostazioni \"Client di Posta\" di Rossi & Bianchi",
                    "smtp.esempio.it", "25", "pop.esempio.it", "110", "mario@esempio.it",
                    salva ? "segreta" : "#no password#"), Files.readAllLines(Path.of("config.bin")));
            assertNull(finestra(invio.class));
            SwingUtilities.invokeAndWait(c.btFine::doClick);
            assertNotNull(finestra(invio.class));
        }
        // con config.bin presente si apre subito la finestra principale
        SwingUtilities.invokeAndWait(() -> finestra(invio.class).dispose());
        // With config.bin present, main opens the main window directly and shows no guided setup.
        SwingUtilities.invokeAndWait(() -> configurazione.main(null));
        assertNotNull(finestra(invio.class));
        assertNull(finestra(configurazione.class));

        // Cancella dopo il primo Avanti chiude il programma (qui un'altra JVM) senza lasciare config.bin
        new File("config.bin").delete();
        // The child inherits this JVM's java binary, classpath and working directory, so it sees
        // and would write the same config.bin; exit code 0 is expected.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "ClientDiPostaTest").inheritIO().start();
        assertEquals(0, p.waitFor());
        assertFalse(new File("config.bin").exists());
    }

    /**
     * Entry point of the child JVM only: one Avanti, then Canc.
     */
    public static void main(String[] args) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> configurazione.main(null));
        SwingUtilities.invokeAndWait(() -> {
            finestra(configurazione.class).btAvanti.doClick();
            finestra(configurazione.class).btCanc.doClick();
        });
    }

    @Test
    void invioConsegnaIlMessaggioENeSalvaUnaCopia() throws Exception
    {
        scriviConfig(greenMail.getSmtp().getPort(), "segreta");
        invio f = finestraPrincipale();
        // Two sends, so the copies land in Inviati/0.txt and Inviati/1.txt.
        for (String oggetto : new String[] {"Primo", "Secondo"})
        {
            SwingUtilities.invokeAndWait(() -> {
                f.txtDestinatario.setText("luigi@localhost");
                f.txtOggetto.setText(oggetto);
                f.txtTesto.setText("Ciao Luigi,\n...a presto");
            });
            assertEquals("Messaggio inviato.", premi(f.btInvia));
        }
        MimeMessage[] arrivati = greenMail.getReceivedMessages();
        assertEquals(2, arrivati.length);
        assertEquals("Primo", arrivati[0].getSubject());
        assertEquals("mario@localhost", arrivati[0].getFrom()[0].toString());
        // invio turns each newline into CRLF and doubles a leading dot, so the line "...a presto"
        // goes out as "....a presto" and the server strips one dot back.
        assertEquals("Ciao Luigi,\r\n...a presto", GreenMailUtil.getBody(arrivati[0]).trim());
        assertEquals("Primo", Files.readAllLines(Path.of("Inviati/0.txt")).get(0));
        assertEquals(List.of("Secondo", "luigi@localhost", "Ciao Luigi,", "...a presto"),
                Files.readAllLines(Path.of("Inviati/1.txt")));

        // nessuno in ascolto, poi un server che risponde con un codice di errore
        ServerSocket chiuso = new ServerSocket(0);
        // The port comes from a socket that is closed right after, so the connection is refused
        // and the dialog shows the ERRORE text.
        scriviConfig(chiuso.getLocalPort(), "segreta");
        chiuso.close();
        assertTrue(premi(f.btInvia).startsWith("ERRORE"));
        ServerSocket rifiuta = new ServerSocket(0);
        scriviConfig(rifiuta.getLocalPort(), "segreta");
        // Accepts one connection and greets with 554; comando expects 220, throws an IOException
        // carrying that line, and the dialog shows it.
        new Thread(() -> {
            try (Socket s = rifiuta.accept())
            {
                s.getOutputStream().write("554 Servizio non disponibile\r\n".getBytes());
            }
            catch (Exception e) {}
        }).start();
        assertTrue(premi(f.btInvia).contains("554 Servizio non disponibile"));
        rifiuta.close();
        // A failed send leaves no copy and delivers nothing, so the next number stays free and the
        // count stays at two.
        assertFalse(new File("Inviati/2.txt").exists());
        assertEquals(2, greenMail.getReceivedMessages().length);
    }

    @Test
    void inviatiElencaMostraECancella() throws Exception
    {
        new File("Inviati").mkdir();
        Files.write(Path.of("Inviati/0.txt"), List.of("Saluti", "luigi@localhost", "Ciao"));
        Files.write(Path.of("Inviati/1.txt"), List.of("Riunione", "anna@localhost", "Alle 10"));
        // The empty file checks that a copy with no lines is listed with an empty subject.
        Files.write(Path.of("Inviati/2.txt"), new byte[0]);
        SwingUtilities.invokeAndWait(finestraPrincipale().btInviati::doClick);
        inviati l = finestra(inviati.class);
        assertEquals("Messaggio 0, Saluti", l.list.getModel().getElementAt(0));
        assertEquals("Messaggio 1, Riunione", l.list.getModel().getElementAt(1));
        assertEquals("Messaggio 2, ", l.list.getModel().getElementAt(2));
        SwingUtilities.invokeAndWait(() -> l.list.setSelectedIndex(1));
        // Every line of the file is shown followed by a newline, the last one included.
        assertEquals("Riunione\nanna@localhost\nAlle 10\n", l.txtArea.getText());
        // Cancella asks for confirmation, which premi answers with Yes.
        premi(l.btCancella);
        assertFalse(new File("Inviati/0.txt").exists());
        assertFalse(new File("Inviati/1.txt").exists());
    }

    @Test
    void configurazioneManualeMostraERiscriveConfig() throws Exception
    {
        // Port 25 is never contacted; this test only reads and writes config.bin.
        scriviConfig(25, "segreta");
        invio f = finestraPrincipale();
        SwingUtilities.invokeAndWait(f.btConfigurazione::doClick);
        configurazioneManuale m = finestra(configurazioneManuale.class);
        assertEquals("localhost", m.txtSMTP.getText());
        assertEquals("25", m.txtPortaSMTP.getText());
        assertEquals("mario@localhost", m.txtIndirizzo.getText());
        assertEquals("segreta", new String(m.txtPassword.getPassword()));
        SwingUtilities.invokeAndWait(() -> m.txtSMTP.setText("smtp.esempio.it"));
        premi(m.btOK);
        assertEquals(List.of("Impostazioni \"Client di Posta\" di Rossi & Bianchi", "smtp.esempio.it",
                "25", "localhost", "" + greenMail.getPop3().getPort(), "mario@localhost", "segreta"),
                Files.readAllLines(Path.of("config.bin")));

        // un config.bin incompleto si apre lo stesso, con l'errore, e OK lo completa
        Files.write(Path.of("config.bin"), List.of("Impostazioni", "localhost"));
        // The Scanner runs out of lines after two, and its NoSuchElementException is shown, yet
        // the window still opens with the fields read so far.
        assertTrue(premi(f.btConfigurazione).contains("NoSuchElementException"));
        configurazioneManuale c = finestra(configurazioneManuale.class);
        assertEquals("localhost", c.txtSMTP.getText());
        premi(c.btOK);
        assertEquals(7, Files.readAllLines(Path.of("config.bin")).size());
    }

    @Test
    void eliminaCancellaUnMessaggioDallaCasellaPOP3() throws Exception
    {
        // Login name and address are the same, matching what scriviConfig stores as the address.
        greenMail.setUser("mario@localhost", "mario@localhost", "segreta");
        for (String oggetto : new String[] {"Uno", "Due", "Tre"})
        {
            GreenMailUtil.sendTextEmail("mario@localhost", "luigi@localhost", oggetto, oggetto,
                    greenMail.getSmtp().getServerSetup());
        }
        invio f = finestraPrincipale();
        // con la password sbagliata il server rifiuta e nulla viene cancellato
        scriviConfig(25, "sbagliata");
        // A refused PASS makes eliminazione return without a dialog, so the click can be waited
        // for here without blocking.
        SwingUtilities.invokeAndWait(() -> {
            f.txtNumero.setText("1");
            f.btElimina.doClick();
        });
        assertEquals(3, greenMail.getReceivedMessages().length);
        scriviConfig(25, "segreta");
        // Deletes message 1, "Uno", also without a dialog.
        SwingUtilities.invokeAndWait(f.btElimina::doClick);
        // senza password salvata la si chiede; Tre ora e' il messaggio 2
        scriviConfig(25, "#no password#");
        // POP3 numbers messages afresh in each session, so after "Uno" is gone, 2 selects "Tre".
        SwingUtilities.invokeAndWait(() -> f.txtNumero.setText("2"));
        // The placeholder password makes eliminazione ask for it, and premi types the right one.
        premi(f.btElimina, "segreta");
        MimeMessage[] rimasti = greenMail.getReceivedMessages();
        assertEquals(1, rimasti.length);
        assertEquals("Due", rimasti[0].getSubject());
    }
}
