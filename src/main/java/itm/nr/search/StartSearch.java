/*
 * Starts the server, then shows a system tray icon whose popup menu offers an exit item. main
 * builds an instance and calls displayTray, which does everything only when the platform supports
 * a tray. The icon's own action removes it from the tray, while the exit item ends the whole
 * process.
 */
package itm.nr.search;

import itm.nr.serve.NRServer;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class StartSearch {

  public void StartSearch() {
  }

  public void displayTray(final String[] _args) {
    // Without tray support the method does nothing at all, so the server is not started either.
    if (SystemTray.isSupported()) {
      // The server is started first, with the command-line arguments passed through unchanged.
      NRServer.main(_args);
      SystemTray tray = SystemTray.getSystemTray();
      
      // Relative name, resolved against the working directory; the toolkit loads the image lazily.
      Image image = Toolkit.getDefaultToolkit().getImage("toolbar.jpg");
      
      MouseListener mouseListener = new MouseListener() {

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
      };
      ActionListener exitListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          System.out.println("Exiting...");
          // Ends the JVM, which also stops the server started above.
          System.exit(0);
        }
      };
      
      ActionListener searchListener = new ActionListener() {
          
          public void actionPerformed(ActionEvent e) {
              try  
              {
                  // Runs the server entry point again with the original arguments; exceptions are
                  // only printed.
                  NRServer.main(_args);
                 
              }  
              catch(Exception cnfe)  
              {  
                  System.out.println(cnfe);  
              }  
            }
          };
          ActionListener indexListener = new ActionListener() {
                
                 public void actionPerformed(ActionEvent e) {
                    try{
                        Runtime r = Runtime.getRuntime();
                        // The file name is run as an operating-system command; failures print a
                        // stack trace.
                        r.exec("index.htm");
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                    }
                  };
          
      
      PopupMenu popup = new PopupMenu();
      MenuItem exitItem = new MenuItem("Exit Search Engine");
      MenuItem searchItem = new MenuItem("Start Search Engine");
      MenuItem indexHtmlItem = new MenuItem("Launch Index HTML Page");
      exitItem.addActionListener(exitListener);
      searchItem.addActionListener(searchListener);
      indexHtmlItem.addActionListener(indexListener);
      
      popup.add(exitItem);
      final TrayIcon trayIcon = new TrayIcon(image, "Exemplar Search Toolbar", popup);
      
      ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Only removes the icon; the process and server keep running.
          tray.remove(trayIcon);
        }
      };

      trayIcon.setImageAutoSize(true);
      trayIcon.addActionListener(actionListener);
      trayIcon.addMouseListener(mouseListener);

      try {
        // If adding fails, a message is printed and the server stays up without an icon.
        tray.add(trayIcon);
        
      } catch (AWTException e) {
        System.err.println("System Tray could not be added.");
      }
      
    }
  }
  
  public static void main(String[] args) {

    StartSearch ss = new StartSearch();
    ss.displayTray(args);
  }
}
