/*
 * Sends HTML mail through the Mailgun API, with the actual recipients governed by a
 * per-environment mode read from system properties. The environment is chosen by comparing the
 * default Cloud project id, and the matching TO property then sends mail to all listed users, to
 * the logged-in user, or to the developer. In the last two modes, the intended TO and CC addresses
 * are appended to the body instead. The public send builds the Mail, and the private send posts it
 * or only prints a notice when SEND is false.
 */
package com.galnero.email;

import com.google.cloud.ServiceOptions;
import com.galnero.login.LoginUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sargue.mailgun.Configuration;
import net.sargue.mailgun.Mail;
import net.sargue.mailgun.MailBuilder;
import net.sargue.mailgun.MultipartBuilder;
import net.sargue.mailgun.Response;

public class Pigeon {

    public static Logger logger = Logger.getLogger(Pigeon.class.getName());

    public static final String PRD_ID = System.getProperty("com.galnero.email.prd.id");
    public static final String PRD_TO = System.getProperty("com.galnero.email.prd.to");
    public static final String DEV_TO = System.getProperty("com.galnero.email.dev.to");
    public static final String LOCAL_TO = System.getProperty("com.galnero.email.local.to");
    public static final String DEVELOPER = System.getProperty("com.galnero.email.developer");
    public static final String FROM = System.getProperty("com.galnero.email.from");
    public static final String API_URL = System.getProperty("com.galnero.email.apiurl");

    /**
     * PRD_ENV compares the project id against the configured id and DEV_ENV against a fixed one;
     * any other id counts as local.
     */
    public static final boolean PRD_ENV = PRD_ID.equalsIgnoreCase(ServiceOptions.getDefaultProjectId());
    public static final boolean DEV_ENV = "sample-project-dev".equalsIgnoreCase(ServiceOptions.getDefaultProjectId());
    public static final boolean LOCAL_ENV = !PRD_ENV && !DEV_ENV;
    /**
     * False only when the current environment's TO mode is none; send then still builds the mail
     * but reports success without posting it.
     */
    public static final boolean SEND = (PRD_ENV && !"none".equalsIgnoreCase(PRD_TO)) || (DEV_ENV && !"none".equalsIgnoreCase(DEV_TO)) || (LOCAL_ENV && !"none".equalsIgnoreCase(LOCAL_TO));

    public static boolean send(LoginUser loginUser, List<String> tos, List<String> ccs, String subject, final String contentBody, List<Attachment> attachments) {
        // Without TO addresses there is nothing to send, so false is returned before any
        // configuration.
        if (tos == null || tos.size() == 0) return false;
        String body = contentBody;
        try {
            Configuration configuration = new Configuration().domain("mailer.example").apiKey(Mailgun.KEY);
            if (API_URL != null) configuration.apiUrl(API_URL);
            // FROM set to login_user makes the logged-in user the sender when that user has an
            // email; otherwise a literal FROM is used, or a fixed administrator address when FROM
            // is unset.
            if (loginUser != null && loginUser.getEmail() != null && "login_user".equalsIgnoreCase(FROM)) {
                configuration.from(loginUser.getName(), loginUser.getEmail());
            } else if (FROM != null) {
                configuration.from(FROM);
            } else {
                configuration.from("Apps Administrator", "apps@mailer.example");
            }
            if (ccs == null) {
                ccs = new ArrayList<>();
            }
            // The logged-in user is copied on the mail, and when the caller passes a ccs list, the
            // address is added to that list itself.
            if (loginUser != null && loginUser.getEmail() != null) {
                ccs.add(loginUser.getEmail());
            }
            // The sets drop duplicates, and any address already in TO is removed from CC; for
            // example, tos [a, b] and ccs [b, c] give TO {a, b} and CC {c}.
            HashSet<String> toSet = new HashSet<>();
            toSet.addAll(tos);
            HashSet<String> ccSet = new HashSet<>();
            ccSet.addAll(ccs);
            ccSet.removeAll(toSet);

            MailBuilder mailBuilder = Mail.using(configuration);

            // In login_user and developer modes the mail goes to one real recipient and a heading
            // is added, under which the loops below list the intended recipients.
            if ((PRD_ENV && "login_user".equalsIgnoreCase(PRD_TO)) || (DEV_ENV && "login_user".equalsIgnoreCase(DEV_TO)) || (LOCAL_ENV && "login_user".equalsIgnoreCase(LOCAL_TO))) {
                mailBuilder.to(loginUser.getName(), loginUser.getEmail());
                body += "<br><br>Actual Recepients: <br><br>";
            } else if ((PRD_ENV && "developer".equalsIgnoreCase(PRD_TO)) || (DEV_ENV && "developer".equalsIgnoreCase(DEV_TO)) || (LOCAL_ENV && "developer".equalsIgnoreCase(LOCAL_TO))) {
                mailBuilder.to(DEVELOPER);
                body += "<br><br>Actual Recepients: <br><br>";
            }

            // Unless "all_user" is configured, recipients are only listed in the body
            for (String to : toSet) {
                // Only all_user mode addresses the real recipients; every other mode turns each
                // one into a line such as TO: <address><br> in the body.
                if ((PRD_ENV && "all_user".equalsIgnoreCase(PRD_TO)) || (DEV_ENV && "all_user".equalsIgnoreCase(DEV_TO)) || (LOCAL_ENV && "all_user".equalsIgnoreCase(LOCAL_TO))) {
                    mailBuilder.to(to);
                } else {
                    body += "TO: " + to + "<br>";
                }
                System.out.println("to: " + to);
            }
            for (String cc : ccSet) {
                if ((PRD_ENV && "all_user".equalsIgnoreCase(PRD_TO)) || (DEV_ENV && "all_user".equalsIgnoreCase(DEV_TO)) || (LOCAL_ENV && "all_user".equalsIgnoreCase(LOCAL_TO))) {
                    mailBuilder.cc(cc);
                } else {
                    body += "CC: " + cc + "<br>";
                }
                System.out.println("cc: " + cc);
            }
            System.out.println("Subject: " + subject);
            System.out.println("Body: " + body);
            // Subject and body are set only after both loops, so the body includes the recipient
            // listing.
            mailBuilder.subject(subject).html(body);
            // Attachments switch to a multipart build, and each attachment uses the fullest
            // attachment overload that its non-null fields allow.
            if (attachments != null && attachments.size() > 0) {
                MultipartBuilder multipartBuilder = mailBuilder.multipart();
                for (Attachment attachement : attachments) {
                    if (attachement.getMediaType() == null) {
                        if (attachement.getFileName() == null) {
                            multipartBuilder.attachment(attachement.getInputStream());
                        } else {
                            multipartBuilder.attachment(attachement.getInputStream(), attachement.getFileName());
                        }
                    } else {
                        multipartBuilder.attachment(attachement.getInputStream(), attachement.getFileName(), attachement.getMediaType());
                    }
                }

                return send(multipartBuilder.build(), SEND);
            } else {
                return send(mailBuilder.build(), SEND);
            }
        } catch (Exception ex) {
            // Any failure while building or sending is logged and reported as false.
            logger.log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns true for an OK response when sending is on, and always returns true when sending is
     * off, so callers see success in both cases.
     */
    private static boolean send(Mail mail, boolean send) {
        if (send) {
            Response response = mail.send();
            if (response.responseType() == Response.ResponseType.OK) {
                return true;
            }
        } else {
            System.out.println("**************** EMAILS ARE TURNED OFF ****************");
            return true;
        }

        return false;
    }
}
