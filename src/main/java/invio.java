import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Main window of the client. Invia sends the message over SMTP with the settings of config.bin and
 * keeps a copy as Inviati/N.txt; the other buttons open the sent messages, the manual settings and
 * the deletion of a message from the POP3 mailbox.
 */
public class invio extends JFrame implements ActionListener
{
//**************************************************************************
    JTextField txtDestinatario, txtOggetto, txtNumero;
    JTextArea txtTesto;
//**************************************************************************
    JButton btInvia, btInviati, btConfigurazione, btElimina;
//******************Panel
    JPanel pan1, pan2;
//******************Connessione
    Socket socket;
    String s;
    String strSMTP, strIndirizzo;
    int porta;
    PrintStream out;
    BufferedReader in;
//**************************************************************************
    public invio()
    {
        txtDestinatario = new JTextField(30);
        txtOggetto = new JTextField(30);
        txtNumero = new JTextField(5);
        txtTesto = new JTextArea(15, 40);

        btInvia = new JButton("Invia");
        btInviati = new JButton("Messaggi Inviati");
        btConfigurazione = new JButton("Configurazione Manuale");
        btElimina = new JButton("Elimina");

        pan1 = new JPanel();
        pan2 = new JPanel();

        setTitle("Client di Posta");
        setLayout(new BorderLayout());
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLocation(250, 150);
//******************Panel 1
        pan1.setLayout(new GridLayout(2, 2));
        pan1.add(new JLabel(" A:"));
        pan1.add(txtDestinatario);
        pan1.add(new JLabel(" Oggetto:"));
        pan1.add(txtOggetto);
//******************Panel 2
        pan2.add(btInvia);
        pan2.add(btInviati);
        pan2.add(btConfigurazione);
        pan2.add(new JLabel("Messaggio n."));
        pan2.add(txtNumero);
        pan2.add(btElimina);
        btInvia.addActionListener(this);
        btInviati.addActionListener(this);
        btConfigurazione.addActionListener(this);
        btElimina.addActionListener(this);

        add("North", pan1);
        add("Center", new JScrollPane(txtTesto));
        add("South", pan2);
        setVisible(true);
        pack();
    }
//**************************************************************************
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == btInvia)
        {
            try
            {
                // config.bin is read at every send, so the settings saved in Configurazione
                // Manuale apply at once. Only the SMTP server, its port and the address are needed.
                Scanner scf = new Scanner(new File("config.bin"));
                scf.nextLine(); //riga che non vogliamo
                strSMTP = scf.nextLine(); // server SMTP
                String portaSMTP = scf.nextLine(); //Legge la stringa contenente la porta
                scf.nextLine(); //riga che non vogliamo
                scf.nextLine(); //riga che non vogliamo
                strIndirizzo = scf.nextLine(); //indirizzo personale
                scf.close();

                porta = Integer.parseInt(portaSMTP);
                socket = new Socket(strSMTP, porta); //Apertura socket per socket mail
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out = new PrintStream(socket.getOutputStream(), true);

                comando(null, "220");
                comando("HELO localhost", "250");
                comando("MAIL FROM:<" + strIndirizzo + ">", "250");
                comando("RCPT TO:<" + txtDestinatario.getText() + ">", "250");
                comando("DATA", "354");
                comando("From: " + strIndirizzo + "\r\nTo: " + txtDestinatario.getText()
                        + "\r\nSubject: " + txtOggetto.getText() + "\r\n\r\n"
                        + txtTesto.getText().replaceAll("(?m)^\\.", "..").replace("\n", "\r\n")
                        + "\r\n.", "250"); // un punto a inizio riga si raddoppia
                out.print("QUIT\r\n"); //quit
                s = in.readLine();
                socket.close();

                // copia del messaggio nel primo numero libero, contato come in inviati
                int i = 0;
                while (new File("Inviati/"+i+".txt").exists())
                {
                    i++;
                }
                new File("Inviati").mkdir();
                BufferedWriter bw = new BufferedWriter(new FileWriter("Inviati/"+i+".txt"));
                bw.write(txtOggetto.getText());
                bw.newLine();
                bw.write(txtDestinatario.getText());
                bw.newLine();
                bw.write(txtTesto.getText());
                bw.newLine();
                bw.close();
                JOptionPane.showMessageDialog(this, "Messaggio inviato.");
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(this, "ERRORE nell'invio: " + ex);
            }
            finally
            {
                try
                {
                    if(socket != null)
                    {
                        socket.close(); //chiusura connessione
                    }
                }
                catch(Exception ex)
                {
                }
            }
        }
        if(e.getSource() == btInviati)
        {
            new inviati();
        }
        if(e.getSource() == btConfigurazione)
        {
            new configurazioneManuale();
        }
        if(e.getSource() == btElimina)
        {
            new eliminazione(txtNumero.getText());
        }
    }
//**************************************************************************
    // Sends one line (none for the greeting) and checks that the reply starts with the code
    // expected; any other reply ends the send.
    void comando(String strComando, String codice) throws IOException
    {
        if(strComando != null)
        {
            out.print(strComando + "\r\n");
        }
        s = in.readLine();
        if(!s.substring(0, 3).equals(codice))
        {
            throw new IOException(s);
        }
    }
//**************************************************************************
}
