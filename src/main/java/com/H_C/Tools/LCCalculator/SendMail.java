/*
 * Sends an email with a plain-text body and an optional file attachment over authenticated SMTP,
 * showing a progress dialog while it runs. All state is static: the constructor stores the context
 * and calculation id and builds the mail Session, and the setters fill in recipients, subject,
 * body and attachment path. execSend must come last; it shows the dialog and starts a worker
 * thread that runs sendMail. sendMail composes the MIME message and sends it, then reports through
 * finishSend, which posts back to the handler to close the dialog and show a toast.
 */
package com.H_C.Tools.LCCalculator;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class SendMail {

	private static final String TAG = "SENDMAIL";
	private static final String mailhost = "smtp.126.com";

	private static String subject = "";
	private static String receivers;
	private static String cc;
	private static String body = "";
	private static String attachFilename = "";
	private static Session session;
	private static String sender_address = "sender@mail.example";
	private static String username = "YOUR_USERNAME";
	private static String password = "YOUR_PASSWORD";
	private static Context ctx;
	/**
	 * Created when the class is initialised, so it is bound to the looper of the thread that first
	 * uses SendMail. finishSend relies on that being the UI thread to touch the dialog and show
	 * toasts.
	 */
	private static Handler handler = new Handler();
	private static ProgressDialog pBar;
	private static String calcId;
	
	public SendMail(Context context, String calcid) {
		ctx = context;
		calcId = calcid;
		Properties props = new Properties();
		props.put("mail.smtp.host", mailhost);
		props.put("mail.smtp.auth", "true");
		// The sign-in and the mail go over TLS where the server offers STARTTLS.
		props.put("mail.smtp.starttls.enable", "true");
		PopupAuthenticator auth = new PopupAuthenticator();
		// Each constructor call builds a new session and replaces the one that later sends use.
		session = Session.getInstance(props, auth);
	}

	public static void setReceivers(String r) {
		receivers = r;
	}

	public static void setCc(String c) {
		cc = c;
	}
	
	public static void setSubject(String s) {
		subject = s;
	}

	public static void setBody(String b) {
		body = b;
	}

	public static void setAttachFilename(String af) {
		attachFilename = af;
	}

	public static void execSend() {
		pBar = new ProgressDialog(ctx);
    	pBar.setTitle("正在发送邮件");
    	pBar.setMessage("请稍候...");
    	pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pBar.show();
		// SMTP connect and send block on the network, so they run off the UI thread. Anything
		// sendMail does not catch itself is only logged under TAG.
		Runnable r = new Runnable() {
			public void run() {
		    	try {
		    		sendMail();
		    	} catch (Exception e) {
		    		Log.e(TAG, e.getMessage(), e);
		    	}
			}
		};
		Thread thread = new Thread(r);
		thread.start();
	}
	
	/**
	 * Synchronized on the class, so two worker threads cannot compose and send at once over the
	 * shared static fields. The code passed to finishSend tells where a failure happened: 4 means
	 * building the body or attachment, 3 composing the message, 2 encoding the sender name, and 1
	 * connecting or sending.
	 */
	private static synchronized Boolean sendMail() {
    	MimeMessage message = new MimeMessage(session);
    	Address addressFrom;
		try {
			addressFrom = new InternetAddress(sender_address,username);
			message.setFrom(addressFrom);  
	    	// Given a String, addRecipients parses it as a comma-separated address list, so one
	    	// value can name several receivers.
	    	message.addRecipients(Message.RecipientType.TO, receivers); 
	    	message.addRecipients(Message.RecipientType.CC, cc);
	    	message.setSubject(subject);
	        MimeMultipart allMultipart = new MimeMultipart("mixed");
			
			// Registers content handlers in the default command map so the text and multipart
			// parts can be written out when the message is saved and sent. This runs on every send
			// and adds the same entries again.
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
	        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
	        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
	        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
	        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
	        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
	        CommandMap.setDefaultCommandMap(mc);
	        try {
		        MimeBodyPart bodyText = createBodyText(body);
				allMultipart.addBodyPart(bodyText);
				// An empty path means no attachment, so only the text part is added.
				if(!attachFilename.equals("")) {
		            MimeBodyPart attachPart = createAttachment(attachFilename);
		            allMultipart.addBodyPart(attachPart);
				}
	        } catch (Exception e) {
	        	e.printStackTrace();  
	        	finishSend(false,"4");
	        	return false;  
			}
	        message.setContent(allMultipart);
		 	message.saveChanges();
		} catch (MessagingException e) {
			e.printStackTrace();  
			finishSend(false,"3");  
			return false;  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();  
			finishSend(false,"2");  
			return false;  
		}  
    	
    	try {  
            Transport transport = session.getTransport("smtp");  
            try {
            transport.connect(mailhost, username, password);  
            transport.sendMessage(message, message.getAllRecipients());  
            } finally {
            // close runs in finally, so the connection is released even when connect or
            // sendMessage throws. That exception still reaches the outer catch and reports code 1.
            transport.close();  
            }
        } catch (MessagingException e) {  
            e.printStackTrace();  
        	finishSend(false,"1");  
            return false;  
        }  
        finishSend(true,"");  
        return true;  
    }  
	
    private static void finishSend(final Boolean success, final String msg) {
    	handler.post(new Runnable() {
            public void run() {
                // Runs on the handler's thread. On success it also passes the calculation id to
                // GlobalVar.SendMailInfo.
                pBar.cancel();
                
                if(success) {
    				Toast.makeText(ctx, "发送邮件成功！", Toast.LENGTH_LONG ).show();
    				GlobalVar.SendMailInfo(ctx, calcId);
    			} else {
    				Toast.makeText(ctx, "发送邮件失败！" + msg, Toast.LENGTH_LONG ).show();
    			}
            }
        });
    }
    
    private static MimeBodyPart createBodyText(String body) throws Exception {  
        MimeBodyPart bodyPart = new MimeBodyPart();  
        // getBytes uses the platform default charset, while the part is labelled only as
        // text/plain.
        DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(),  
                "text/plain"));  
        bodyPart.setDataHandler(handler);  
        return bodyPart;  
    }  
    
    private static  MimeBodyPart createAttachment(String filename) throws Exception {  
        MimeBodyPart attachPart = new MimeBodyPart();  
        FileDataSource fds = new FileDataSource(filename);  
        attachPart.setDataHandler(new DataHandler(fds));  
        // The attachment is named after the last component of the path, as FileDataSource reports
        // it.
        attachPart.setFileName(fds.getName());  
        return attachPart;  
    }  
}
