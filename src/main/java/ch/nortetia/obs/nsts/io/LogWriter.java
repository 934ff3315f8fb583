/*
 * Keeps one log file per calendar day under the user's home directory, created on the first call
 * to getInstance and shared by all callers afterwards. The constructor makes sure the directory
 * and the day's file exist, opens an append stream that stays open for the object's lifetime, and
 * writes a start banner that depends on whether the file was just created. Each print method puts
 * the time and a level tag in front of the message, writes it to the file and passes it to
 * LogDisplay. Errors and warnings also open a modal dialog, and information messages are echoed to
 * standard output. The file name is fixed at construction, so a session that runs past midnight
 * keeps writing to the file of the day it started.
 */
package ch.nortetia.obs.nsts.io;

import ch.nortetia.obs.nsts.gui.LogDisplay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JOptionPane;

/**
 * Singleton this class writes and store logs in the $HOME/.NSTS/log directory.
 */

public class LogWriter
{
    /**
     * The single shared instance; it stays null until getInstance first runs.
     */
    private static LogWriter instance;
    private File logFile;
    private File logDirectory;
    private FileOutputStream fileOutputStream;
    /**
     * True only when this constructor created the file itself, which selects the banner written
     * below.
     */
    private boolean newLog;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    private LogWriter()
    {
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        timeFormatter = new SimpleDateFormat("HH:mm:ss");
        newLog = false;
        // The directory is built from the user.home property, so each user gets a separate log
        // tree.
        logDirectory = new File(System.getProperty("user.home") + "/.NSTS/log");
        if (!logDirectory.exists())
        {
            try
            {
                logDirectory.mkdirs();
            } catch (Exception e)
            {
                System.err.println("Error ---> Error while trying to create the log directory");
                // Logging cannot go on without the directory, so a failure here ends the whole
                // process with status 1.
                System.exit(1);
            }
        }

        // The name is two-digit day, two-digit month and four-digit year, so every session started
        // on the same day writes to the same file.
        logFile = new File(System.getProperty("user.home") + "/.NSTS/log/" + getDateInDDMMYYYY() + ".log");
        if (!logFile.exists())
        {
            newLog = true;
            try
            {
                logFile.createNewFile();
            } catch (IOException e)
            {
                System.err.println("Error ---> Error while trying to create log file...");
                e.printStackTrace();
                System.exit(1);
            }
        }

        try
        {
            // Append mode keeps earlier sessions of the same day.
            fileOutputStream = new FileOutputStream(logFile, true);
        } catch (FileNotFoundException e)
        {
            System.err.println("Error ---> File not found while trying to create OutputStream for logs");
            e.printStackTrace();
            System.exit(1);
        }

        try
        {
            // A new file gets a creation banner; an existing file gets four newlines first, which
            // separate this session from earlier ones.
            if (newLog)
            {
                fileOutputStream.write(("NSTS STARTED AND CREATES THE FILE LOG AT " + getTimeInHHMMSS() + "\n").getBytes());
            } else
            {
                fileOutputStream.write(("\n\n\n\nNSTS STARTED AT " + getTimeInHHMMSS() + "\n").getBytes());
            }
        } catch (IOException e)
        {
            // A failed banner write is only reported on stderr; construction still finishes and
            // the stream stays usable.
            System.err.println("Error ---> Error while trying to write ");
        }
    }

    /**
     * Singleton getter
     * @return newly created or existing instance
     */
    public static LogWriter getInstance()
    {
        // The first call builds the directory, the file and the stream; later calls return the
        // same object.
        if (instance == null)
        {
            instance = new LogWriter();
        }
        return instance;
    }

    /**
     * Log an error in the log file and display an error message
     * @param message : message to display
     */
    public void printErrorLog(String message)
    {
        // For example, an error logged at 14:03:07 is written as "14:03:07   Error --> " followed
        // by the message and a newline.
        String messageToWrite = getTimeInHHMMSS() + "   Error --> " + message + "\n";
        try
        {
            fileOutputStream.write(messageToWrite.getBytes());
            // This runs only if the file write succeeded, because an IOException jumps straight to
            // the catch.
            LogDisplay.getInstance().addErrorMessage(messageToWrite);
        } catch (IOException e)
        {
            System.err.println("Error ---> Error while trying to write a log error");
        }

        // The dialog always appears, even when the write failed; it shows a fixed text rather than
        // the message, and the null parent centres it on screen.
        JOptionPane.showMessageDialog(null, "An error occur ! \nSee the log file for details");
    }


    /**
     * Log a warning in the log file and display a warning message
     * @param message : message to display
     */
    public void printWarningLog(String message)
    {
        String messageToWrite = getTimeInHHMMSS() + "   Warning --> " + message + "\n";
        try
        {
            fileOutputStream.write(messageToWrite.getBytes());
            LogDisplay.getInstance().addWarningMessage(messageToWrite);
        } catch (IOException e)
        {
            System.err.println("Error ---> Error while trying to write a log warning");
        }
        // Unlike the error dialog, this one shows the raw message without the timestamp.
        JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Log a information in the log file
     * @param message : message to display
     */
    public void printInformationLog(String message)
    {
        String messageToWrite = getTimeInHHMMSS() + "   Information --> " + message + "\n";
        try
        {
            fileOutputStream.write(messageToWrite.getBytes());
            LogDisplay.getInstance().addInformationMessage(messageToWrite);
            // The console echo is skipped as well when the file write throws.
            System.out.print(messageToWrite);
        } catch (IOException e)
        {
            System.err.println("Error ---> Error while trying to write a log error");
        }
    }

    /**
     * Reads the clock on every call, so each entry carries its own write time.
     */
    private String getTimeInHHMMSS()
    {
        Calendar cal = Calendar.getInstance();
        return timeFormatter.format(cal.getTime());
    }

    private String getDateInDDMMYYYY()
    {
        Calendar cal = Calendar.getInstance();
        return dateFormatter.format(cal.getTime());
    }
}
