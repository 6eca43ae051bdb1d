package com.opera.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Parses special protocol.
 * <ul><li>wtai:// Wireless Telephony<br>
 * wtai://wp/mc;phone_number Make a voice call<br>
 * wtai://wp/ap;country_code phone_number;name;comment;  Insert to phonebook <br>
 * You can read more about WTAI and examples in the WAP over WTAI, Specification</li>
 * <li>mailto: Email (RFC2368)<br>
 * ordinary form: "mailto:" addr-spec ["?" hfield "=" hvalue ("&" hfield "=" hvalue)*] <br>
 *                where hfield can be "subject" or "body"</li>
 * <li>sms:  SMS<br>
 * An SMS is specified with a phone number in the authority part (like "sms://+1234"), or as a ; 
 * separated list if several recipients.<br>
 * sms://Recipient1,Recipient2?body=Message%20Body&subject=this%20is%20ignored</li>
 * <li>mms,smsto, mmsto: not specified</li>
 * </ul>
 * 
 */
public final class UrlIntentHandler {
    
    /**
     * A work-around to make Uri parsing work for urls like mailto: or sms:.
     *<br>
     * The Uri.parse() definition:
     * <br>
     * <i>
     * URI references are in many cases hierarchical, and hierarchical Uris allow "//" delimit a 
     * network address, <br>
     *  and use "/" to separate segments of the path. A hierarchical Uri can be assumed if after 
     *  the scheme there is <br>
     *  a / character; the Uri can be opaque: otherwise.
     *</i>
     * <br>
     * That is why a Uri like "sms:+1234" is not hierarchical.
     * <br>
     * we will convert the original url into the form
     * <br>
     * scheme://rest_of_the_url
     * <br>
     * @param uri the original uri
     * @return the converted uri
     */
    private static Uri normalizeUri(String uri) {
        Uri r = Uri.parse(uri);
        if (!r.isHierarchical()) {
            String origScheme = r.getScheme();
            // Skips the scheme and its colon: for "sms:+1234" the scheme has length 3, so
            // substring(4) gives "+1234".
            String newUri = origScheme + "://"
                + uri.substring(origScheme.length() + 1);
            try {
                // The rebuilt form is used only if its encoded text is accepted by java.net.URI;
                // on URISyntaxException the opaque Uri from the first parse is returned.
                URI check = new URI(Uri.encode(newUri));
                if (null != check) {
                    r = Uri.parse(newUri);
                }
            } catch (URISyntaxException e) {
                // just ignore and we will eventually return the original Uri
            }
        }
        return r;
    }

    /**
     * Returns true only when an activity was started. The url must carry a scheme, since
     * toLowerCase is called on getScheme() without a null check.
     */
    public static boolean handleUrl(final String url) {
        String newUrl = url.trim();
        Uri uri = Uri.parse(newUrl);
        // Lower-cased so that all the scheme comparisons below ignore case.
        String scheme = uri.getScheme().toLowerCase();

        boolean startedCallActivity = false;
        
        if ("wtai".equals(scheme)) {
            if (uri.isHierarchical()) {
                String host = uri.getAuthority();
                if ("wp".equalsIgnoreCase(host) == true) {
                    String path = uri.getPath();
                    // The path must hold at least the four characters "/mc;" or "/ap;"; shorter
                    // paths are not handled.
                    if (path.length() < 4) {
                        return false;
                    }
                    if (path.substring(0, 4).equalsIgnoreCase("/mc;") == true) {
                        // Make a voice call
                        String phoneNumber = "";
                        if (path.length() > 4) {
                            phoneNumber = path.substring(4);
                        }
                        // handled again as a tel: url
                        startedCallActivity = handleUrl("tel:" + phoneNumber);
                    } else if (path.substring(0, 4).equalsIgnoreCase("/ap;") == true) {
                        // Insert to phonebook
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        if (path.length() > 4) {
                            String param = path.substring(4);
                            // Example: "/ap;+4712345;Name;note" gives PHONE "+4712345", NAME
                            // "Name" and NOTES "note". Any further values are ignored.
                            String[] values = param.split(";");
                            if (values.length > 0) {
                                intent.putExtra(Contacts.Intents.Insert.PHONE, values[0]);
                            }
                            if (values.length > 1) {
                                intent.putExtra(Contacts.Intents.Insert.NAME, values[1]);
                            }
                            if (values.length > 2) {
                                intent.putExtra(Contacts.Intents.Insert.NOTES, values[2]);
                            }
                        }
                        startedCallActivity = AppHelper.startActivitySafely(intent);
                    }
                }
            }
        } else if ("mailto".equals(scheme)) {
            // Handed over still encoded, so "subject=a%26b" stays one field; the mail app decodes
            // each field after splitting them.
            Uri resolvedUri = Uri.parse(newUrl);
            Intent intent = new Intent(Intent.ACTION_SENDTO, resolvedUri);
            startedCallActivity = AppHelper.startActivitySafely(intent);

        } else if ("sms".equals(scheme) || "smsto".equals(scheme) || "mms".equals(scheme)
                || "mmsto".equals(scheme)) {
            // Normalized so that the authority and query can be read. getQueryParameter throws on
            // an opaque Uri such as "sms:+1234?body=x".
            uri = normalizeUri(newUrl);

            // commas and semicolons have the same meaning in the authority part
            String toPart = uri.getAuthority();
            if (null == toPart) {
                toPart = "";
            } else {
                // use ";" to separate recipients
                toPart = toPart.replace(',', ';');
            }

            // In case of MMS formatted url like mmsto:?to=number&cc=number&body=message
            if (scheme.startsWith("mms")) {
                String toQueryParm = uri.getQueryParameter("to");
                if (null != toQueryParm) {
                    toPart += "," + toQueryParm;
                }

                String ccQueryParm = uri.getQueryParameter("cc");
                if (null != ccQueryParm) {
                    toPart += "," + ccQueryParm;
                }
            }

            // The intent keeps the original scheme, for example "sms:111;222".
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme
                    + ":" + toPart));

            // "body" takes precedence over "sms_body"; either one is sent as the "sms_body" extra.
            String body = uri.getQueryParameter("body");
            if (body == null) {
                // fall back to sms_body
                body = uri.getQueryParameter("sms_body");
            }

            if (null != body) {
                intent.putExtra("sms_body", body);
            }
            // MMS urls may have a subject field;
            if (scheme.startsWith("mms")) {
                // A subject is passed on only for mms and mmsto; for sms it is dropped.
                String subject = uri.getQueryParameter("subject");
                if (null != subject) {
                    intent.putExtra("subject", subject);
                }
            }
            startedCallActivity = AppHelper.startActivitySafely(intent);
        } else {
            try {
                // Any other scheme is parsed as an intent: URI. A parse failure leaves the result
                // false.
                Intent intent = Intent.parseUri(newUrl, Intent.URI_INTENT_SCHEME);
                restrictToBrowsable(intent);
                startedCallActivity = AppHelper.startActivitySafely(intent);
            } catch (URISyntaxException e) {
                // Do nothing
            }
        }
        return startedCallActivity;
    }

    /**
     * Adds BROWSABLE and clears any explicit component, so that only activities that declare the
     * browsable category can match. getSelector exists from API 15, so the selector is given the
     * same treatment only there.
     */
    private static void restrictToBrowsable(final Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (AndroidVersion.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent selector = intent.getSelector();
            if (selector != null) {
                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                selector.setComponent(null);
            }
        }
    }
}
