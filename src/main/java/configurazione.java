/*
 * Runs a first-start setup wizard for the mail client, or goes straight to invio when config.bin
 * already exists in the working directory. The constructor builds the welcome window only when
 * that file is missing. Each Avanti click then reaches actionPerformed, which uses guidata to save
 * the fields of the step just shown and display the next one. The seven lines come out in the
 * order configurazioneManuale and eliminazione read them back: header, SMTP server, SMTP port,
 * POP3 server, POP3 port, address and password. Fine hands over to invio, and Cancella deletes the
 * file and exits.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class configurazione extends JFrame implements ActionListener
{
//**************************************************************************
    
//**************************************************************************
    JTextField txtSMTP, txtPortaSMTP, txtPOP3, txtPortaPOP3, txtIndirizzo, txtURL;
//**************************************************************************
    JPasswordField txtPassword;
//**************************************************************************
    JButton btCanc , btAvanti, btFine;
//**************************************************************************
    Checkbox salvaPW;
//******************Panel
    JPanel pan1 , pan2 ,pan3;
//******************Varie
    int guidata; 
    /**
     * impostazioni holds the header written as the first line of config.bin; both readers skip
     * that line without checking its text.
     */
    String impostazioni;
//**************************************************************************

    public configurazione()
    {
        txtSMTP = new JTextField( 15 );
        txtPortaSMTP = new JTextField( 5 );
        txtPOP3 = new JTextField( 15 );
        txtPortaPOP3 = new JTextField( 5 );
        txtIndirizzo = new JTextField( 15 );
        txtURL = new JTextField("C:/Programmi/ClientPosta");
        txtPassword = new JPasswordField ( 15 );
    
        btCanc = new JButton( "Cancella" );  
        btAvanti = new JButton( "Avanti" );
        btFine = new JButton( "Fine" );
        
        // The AWT checkbox starts unticked, so unless the user ticks it the password is not stored
        // and a marker line takes its place.
        salvaPW = new Checkbox("Salvare password",false);

//******************Panels
        pan1 = new JPanel();
        pan2 = new JPanel();
        pan3 = new JPanel();
//******************Varie
        guidata=0;
        impostazioni = "Impostazioni \"Client di Posta\" di Rossi & Bianchi";

//******************Impostazione interfaccia
        try
        {
            // The file is opened only to test that it exists, and closed again. If it is present
            // the wizard is skipped and no window is built here.
            File pr = new File("config.bin");
            FileInputStream fis =new FileInputStream(pr);
            fis.close();
            new invio();
        }    
        catch(FileNotFoundException ee)
        {
            setTitle( "Configurazione Guidata" );
            setSize( 600, 500 );  
            // The close button does nothing, so the wizard ends only through Cancella or Fine.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setLocation(250, 150);
            setVisible( true );
            setLayout(new BorderLayout());
            // The String-first add overload passes the BorderLayout region: pan1 holds the prompt
            // and first field, pan3 the second field, and pan2 the buttons.
            add( "North" , pan1 );
            add( "Center" , pan3 );
            add( "South" , pan2 );

//**********************************Panel 1
            pan1.setLayout(new GridLayout(20,1));
            pan1.add(new JLabel(" Benvenuto nella configurazione guidata,"));
            pan1.add(new JLabel(" seguendo passo passo le istruzioni di seguito imposterai il programma con i tuoi dati."));
            pan1.add(new JLabel(" Clicca su avanti per continuare"));
//**********************************Panel 2
            pan2.setLayout(new FlowLayout());
            pan2.add( btCanc );
            pan2.add( btAvanti );  
            // Both buttons share this listener, and actionPerformed tells them apart by event
            // source.
            btAvanti.addActionListener(this);
            btCanc.addActionListener(this);    
//**********************************
            setVisible(true); 
        }
        catch(IOException ee){}
    }
//**************************************************************************    
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == btAvanti)
        {
            try
            {
                // Append mode creates config.bin on the first click, before any line is written,
                // and each later step adds its lines after those already there.
                FileWriter pr = new FileWriter("config.bin",true);
                BufferedWriter bw= new BufferedWriter(pr);
            
                switch(guidata)
                {
//**********Passo 1
                    case 0: 
                        // The welcome labels are removed and the layout refreshed before the SMTP
                        // prompt goes in; pan3 was empty until now, so it needs no clearing.
                        pan1.removeAll();
                        validate();
                        pan1.setLayout(new FlowLayout());
                        pan1.add(new JLabel("  Inserire il server di posta in uscita (SMTP):"));
                        pan1.add(txtSMTP);
                        pan3.add(new JLabel("  Porta da utilizzare:"));
                        pan3.add(txtPortaSMTP);
                        validate();
                        guidata++;
                        break;
//**********Passo 2
                    case 1: 
                        // The header is written only in this step, so it appears once; for
                        // example, with port 25 typed the file now holds the header, the server
                        // name and "25".
                        bw.write(impostazioni); //scrive una stringa nel file
                        bw.newLine(); //nuova riga
                        bw.flush(); //pulisce il buffer
                        bw.write(txtSMTP.getText());
                        bw.newLine();
                        bw.flush();
                        bw.write(txtPortaSMTP.getText());
                        bw.newLine();
                        bw.flush();
                        
                        pan1.removeAll();
                        pan3.removeAll();
                        validate();
                        pan1.add(new JLabel("  Inserire il server di posta in entrata (POP3):"));
                        pan1.add(txtPOP3);
                        pan3.add(new JLabel("  Porta da utilizzare:"));
                        pan3.add(txtPortaPOP3);
                        validate();
                        guidata++;
                        break;
//**********Passo 3
                    case 2: 
                        bw.write(txtPOP3.getText());
                        bw.newLine();
                        bw.flush();
                        bw.write(txtPortaPOP3.getText());
                        bw.newLine();
                        bw.flush();
                        
                        pan1.removeAll();
                        pan3.removeAll();
                        validate();
                        pan1.add(new JLabel("  Inserire l'indirizzo di posta:"));
                        pan1.add(txtIndirizzo);
                        pan3.add(new JLabel("  Password:"));
                        pan3.add(txtPassword);
                        pan3.add(salvaPW);
                        validate();
                        guidata++;
                        break;
//**********Passo 4
                    case 3:
                        bw.write(txtIndirizzo.getText());
                        bw.newLine();
                        bw.flush();
                        // eliminazione compares the stored line with the marker written below, and
                        // on a match asks for the password when it connects.
                        if(salvaPW.getState() == true)
                        {
                            bw.write(txtPassword.getText());
                            bw.newLine();
                            bw.flush();
                        }
                        else
                        {
                            bw.write("#no password#");
                            bw.newLine();
                            bw.flush();
                        }
                        
                        // Emptying pan2 as well removes Avanti and Cancella, so guidata, not
                        // incremented here, is never read again.
                        pan1.removeAll();
                        pan3.removeAll();
                        pan2.removeAll();
                        validate();
                        pan1.add(new JLabel("Completamento della configurazione guidata." ));
                        pan3.add(new JLabel("E' stato salvato un file nella directory del programma con le impostazioni."));
                        pan2.add( btFine );  
                        btFine.addActionListener(this);
                        validate();
                        break;
                }
                // The writer is closed on every click, even in step 0 which writes nothing, so the
                // file is released before the next click reopens it.
                bw.close();
            }
            catch(IOException ee){}
        }
        // The wizard is hidden rather than disposed, then invio takes over.
        if(e.getSource() == btFine)
        {
            setVisible(false);
            new invio();
        }
        if(e.getSource() == btCanc)
        {
                // Ends the whole program. The lines already appended to config.bin are deleted with
                // the file, so the wizard starts again on the next launch.
                new File("config.bin").delete();
                System.exit(0);
        }   
    }
//**************************************************************************
    public static void main (String args[])
    {
        // The constructor itself chooses between the wizard and invio.
        new configurazione();
    }
//**************************************************************************
}
