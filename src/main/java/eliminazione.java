import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Scanner;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Deletes one message from the POP3 mailbox, with all the work done in the constructor. strScelta
 * is sent as the DELE argument, so it must be a message number the server knows.
 */
public class eliminazione 
{
//**************************************************************************
    Socket socket;  
    String s;
    String strPOP3, strIndirizzo, strPassword;
    int porta;
//**************************************************************************    
    PrintStream out; 
    BufferedReader in;
//**************************************************************************
    public eliminazione(String strScelta)
    {
        try
        {
            // config.bin holds seven lines: header, SMTP server, SMTP port, POP3 server, POP3
            // port, address and password. The first three are not needed here. A shorter file
            // throws and ends up in the catch, which shows the error.
            Scanner scf = new Scanner(new File("config.bin"));
            scf.nextLine(); //riga che non vogliamo
            scf.nextLine(); //riga che non vogliamo
            scf.nextLine(); //riga che non vogliamo
            strPOP3 = scf.nextLine(); // server POP3
            String portaPOP3 = scf.nextLine(); //Legge la stringa contenente la porta
            strIndirizzo = scf.nextLine();  //indirizzo personale
            strPassword = scf.nextLine(); //password
            scf.close(); //chiudo a seguire il Filestream
            if(strPassword.equals("#no password#"))
            {
                // la password non e' stata salvata: la si chiede all'utente
                JPasswordField txtPassword = new JPasswordField(15);
                JOptionPane.showMessageDialog(null, txtPassword, "Password", JOptionPane.QUESTION_MESSAGE);
                strPassword = txtPassword.getText();
            }

            porta = Integer.parseInt(portaPOP3); //rende la stringa contenente la porta (ASCII) in int
            socket = new Socket(strPOP3, porta); //Apertura socket per socket mail
            
            //Apertura stream per trasferimento dati tramite socket
            in =new BufferedReader(new 
                                         InputStreamReader(socket.getInputStream()));
        
            out = new PrintStream (socket.getOutputStream(), true);
            
            s=in.readLine();
            // Every reply must start with "+OK", and any other reply ends the session at once
            // without QUIT. A null or very short reply throws and is shown by the catch below.
            if(!s.substring(0, 3).equals("+OK"))
            {
                return;
            }
            out.println("USER " + strIndirizzo);
            s=in.readLine();
            if(!s.substring(0, 3).equals("+OK"))
            {
                return;
            }
            out.println("PASS " + strPassword);
            s=in.readLine();
            if(!s.substring(0, 3).equals("+OK"))
            {
                return;
            }
            // By the POP3 standard, DELE only marks the message, and the server removes it when it
            // processes QUIT.
            out.println("DELE "+strScelta); //delete
            s=in.readLine();
            if(!s.substring(0, 3).equals("+OK"))
            {
                return;
            }
            out.println("QUIT"); //quit
            s=in.readLine();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, "ERRORE nell'eliminazione: " + e);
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
            catch(Exception e)
            {
            }
        }
    }
//**************************************************************************

    
}
