import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Editor for an existing config.bin. It shows the seven saved values and rewrites the whole file
 * on OK.
 */
public class configurazioneManuale extends JFrame implements ActionListener
{
//**************************************************************************
    JTextField txtSMTP, txtPortaSMTP, txtPOP, txtPortaPOP, txtIndirizzo;
    JPasswordField txtPassword;
    JPanel pan1 , pan2 ,pan3 , pan4;
    JButton btOK;
//**************************************************************************
    public configurazioneManuale()
    {
        txtSMTP = new JTextField(15);
        txtPortaSMTP = new JTextField(15);
        txtPOP = new JTextField(15);
        txtPortaPOP = new JTextField(15);
        txtIndirizzo = new JTextField(15);
        txtPassword = new JPasswordField(15);
        pan1 = new JPanel();
        pan2 = new JPanel();
        pan3 = new JPanel();
        pan4 = new JPanel();
        btOK = new JButton("OK");
        
        setTitle("Configurazione Manuale");
        setLayout(new GridLayout(4,1));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
//******************Panel 1
        pan1.add(new JLabel("SMTP"));
        pan1.add(txtSMTP);
        pan1.add(new JLabel("Porta"));
        pan1.add(txtPortaSMTP);
        
        pan2.add(new JLabel("POP"));
        pan2.add(txtPOP);
        pan2.add(new JLabel("Porta"));
        pan2.add(txtPortaPOP);
        
        pan3.add(new JLabel("Indirizzo"));
        pan3.add(txtIndirizzo);
        pan3.add(new JLabel("Password"));
        pan3.add(txtPassword);
     
        pan4.add(btOK);
            btOK.addActionListener(this);
            
        add(pan1);
        add(pan2);
        add(pan3);
        add(pan4);
//******************leggo dal file "config.bin"
        try
        {
            // The lines are read in the same order the wizard writes them, skipping the header.
            // A missing or unreadable file, or one with fewer lines, reaches the catch; the window
            // still opens, so the missing values can be typed in and saved with OK.
            Scanner scf = new Scanner(new File("config.bin"));
            scf.nextLine(); //riga che non vogliamo
            txtSMTP.setText(scf.nextLine()); // server SMTP
            txtPortaSMTP.setText(scf.nextLine()); //Scrive nella textfield la porta SMTP
            txtPOP.setText(scf.nextLine()); // server POP
            txtPortaPOP.setText(scf.nextLine()); //Scrive nella textfield la porta POP
            txtIndirizzo.setText(scf.nextLine()); // indirizzo di posta
            // If the wizard stored "#no password#", that text fills this field and is written back
            // unchanged on OK.
            txtPassword.setText(scf.nextLine()); // Password
            scf.close();
        } 
        catch(IOException | NoSuchElementException EX)
        {
            JOptionPane.showMessageDialog(this,EX);
        }    
        
        setVisible(true);
        pack();    
    }   
//**************************************************************************
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == btOK)
        {
            try // CONTROLLO ECCEZIONI
            {
                // append is false, so the file is truncated and all seven lines are rewritten in
                // reader order.
                FileWriter pr = new FileWriter("config.bin",false);
                BufferedWriter bw= new BufferedWriter(pr);
                // This header must match in line position only, because readers skip it without
                // checking its text.
                bw.write("Impostazioni \"Client di Posta\" di Rossi & Bianchi"); //scrive una stringa nel file
                bw.newLine(); //nuova riga
                bw.flush(); //pulisce il buffer
                bw.write(txtSMTP.getText());
                bw.newLine();
                bw.flush();
                bw.write(txtPortaSMTP.getText());
                bw.newLine();
                bw.flush();
                bw.write(txtPOP.getText());
                bw.newLine();
                bw.flush();
                bw.write(txtPortaPOP.getText());
                bw.newLine();
                bw.flush();
                bw.write(txtIndirizzo.getText());
                bw.newLine();
                bw.flush();
                bw.write(txtPassword.getText());
                bw.newLine();
                bw.flush();
                bw.close();
                pr.close();            
                
                // eliminazione reads config.bin each time it is constructed, so new values apply
                // only to later connections.
                JOptionPane.showMessageDialog(this,"Impostazioni Applicate, verranno utilizzate dalla prossima connessione.");
                this.dispose();
            }
            catch(IOException ex)
            {
                JOptionPane.showMessageDialog(this,ex);
            }  
        }
    }
//**************************************************************************
}
