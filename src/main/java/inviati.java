/*
 * Browses sent messages kept as Inviati/0.txt, Inviati/1.txt and so on, counted up to the first
 * missing number. The constructor counts the files and lists each by its number and first line.
 * valueChanged parses the number back out of the selected entry to show the whole file. The inner
 * class listen deletes the numbered files after confirmation, and shares the counter field i with
 * the constructor.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class inviati extends JFrame implements ListSelectionListener
{
    int i, maxInvi;
    JList list;
    String[] vettInviati;
//****************Buttons 
    JButton btCancella;
//****************TextArea
    JTextArea txtArea;  
//****************Panel
    JPanel pan, pan2;
//****************Scrolls
    JScrollPane panScroll, panScroll2;
//**************************************************************************
    public inviati()
    {
        btCancella = new JButton("Cancella");  
        txtArea = new JTextArea(15,30);  
        pan = new JPanel();
        pan2 = new JPanel();
        panScroll = new JScrollPane(pan);
           
        panScroll2 = new JScrollPane(txtArea);
//*********************Interfaccia
        setTitle("Messaggi Inviati");
        setLocation(350,0);
        setLayout(new BorderLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        panScroll.setBorder(BorderFactory.createTitledBorder("Inviati:"));
        panScroll2.setBorder(BorderFactory.createTitledBorder("Messaggio:"));
        add("West", panScroll);
        add("East", panScroll2);
        add("South", pan2);
        setVisible(true);
        pack();

        // Counting stops at the first gap: with 0.txt, 1.txt and 2.txt present the loop ends with
        // i = 3 and maxInvi = 2, while with none i is 0 and maxInvi keeps its default 0.
        i = 0;
        while (new File("Inviati/"+i+".txt").exists())
        {
            maxInvi=i;
            i++;  
        }
        // The array has i+1 slots, so the last one stays null; with three files, slots 0 to 2 are
        // filled and slot 3 is not.
        vettInviati = new String[i+1];
        pan2.add(new JLabel("Messaggi inviati:"+i));
        pan2.add(btCancella);
        
        i = 0;
        // Runs maxInvi+1 times; with no files it still tries 0.txt once, and the
        // FileNotFoundException that follows shows the "no messages" dialog.
        while (i<maxInvi+1)
        {
            try
            {
                Scanner scf = new Scanner(new File("Inviati/"+i+".txt"));
                // un file vuoto viene elencato con la prima riga vuota
                vettInviati[i]= ("Messaggio "+i+", "+(scf.hasNextLine() ? scf.nextLine() : ""));
                scf.close();
            }
            catch(IOException EX)
            {
                JOptionPane.showMessageDialog(this,"Nessun messaggio inviato "+EX);    
            }
            i++;
        }   
        list = new JList(vettInviati);
        list.setVisibleRowCount(maxInvi);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pan.add(list);
        list.addListSelectionListener(this);
        btCancella.addActionListener(new listen());  
        validate();
        pack(); 
    }
//**************************************************************************
    public class listen implements ActionListener 
    {
        public void actionPerformed(ActionEvent e)
        {   
            if(e.getSource() == btCancella)
            {
                // Deleting stops at the first missing number, and the list in this window is not
                // rebuilt afterwards.
                if (JOptionPane.showConfirmDialog(null, "Eliminare tutti i messaggi inviati?")==JOptionPane.YES_OPTION)
                {
                    // Reuses the shared counter i from zero.
                    i = 0;
                    while (new File("Inviati/"+i+".txt").exists())
                    {
                        new File("Inviati/"+i+".txt").delete();
                        i++;  
                    }
                }                
            }
        }
    }
//**************************************************************************
    public void valueChanged(ListSelectionEvent e) 
    {              
        String scelta=(String)list.getSelectedValue();
        // getSelectedValue gives null when the selection is cleared or the null last entry is
        // picked, and there is no file to open then.
        if(scelta == null)
        {
            return;
        }
        try
        { 
            // For example "Messaggio 12, Ciao" gives substring(10, 12) = "12", because "Messaggio
            // " is ten characters long, so Inviati/12.txt is read.
            txtArea.setText("");
            // il numero del messaggio sta tra "Messaggio " e la prima virgola
            Scanner scf = new Scanner(new File("Inviati/"+scelta.substring(10,scelta.indexOf(","))+".txt"));
            while(scf.hasNextLine())
            {
                // nextLine strips the line ending, so "\n" is added back to keep the lines apart.
                txtArea.append(scf.nextLine()+"\n");
            }
            scf.close();  
            validate();   
        }     
        catch(IOException EX)
        {
            JOptionPane.showMessageDialog(this,"ERRORE di lettura dal file "+EX);    
        }
    }
//**************************************************************************
}
