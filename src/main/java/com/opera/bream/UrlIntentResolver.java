/*
 * Turns a URL whose scheme the browser does not load itself into an Android intent and starts it.
 * wtai URLs either become tel: URLs handled on the next loop pass or open contact insertion;
 * mailto goes to ACTION_SENDTO; sms, smsto, mms and mmsto put recipients in the intent data and
 * the body or subject in extras; any other scheme goes through Intent.parseUri. The result is true
 * only when AppHelper.startActivitySafely reports success.
 */
package com.opera.bream;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

import java.net.URI;
import java.net.URISyntaxException;

public final class UrlIntentResolver {

    private static PendingHandle pendingHandle = null;

    private static Uri toHierarchicalUri(String url) {
        Uri parsedUri = Uri.parse(url);
        if (!parsedUri.isHierarchical()) {
            String cleanUrl = parsedUri.getScheme() + "://" + url.substring(parsedUri.getScheme().length() + 1);
            try {
                new URI(Uri.encode(cleanUrl));
                parsedUri = Uri.parse(cleanUrl);
            } catch (URISyntaxException e) {
                LogCategory.DEFAULT.log(
                        LogLevel.DEBUG,
                        "makeHierarchicalUri failed (" + cleanUrl + ")");
            }
        }
        return parsedUri;
    }

    public static boolean handleUrl(String newUrl) {
        String readUrl = newUrl;
        // The loop repeats only after a wtai /mc; URL has been rewritten to tel:; a null input
        // skips the loop and returns false.
        while (readUrl != null) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "unknown protocol url:" + readUrl);

            final String url = readUrl.trim();
            final Uri newUri = Uri.parse(url);

            if (newUri != null && newUri.getScheme() != null) {
                final String protocol = newUri.getScheme().toLowerCase();
                if ("wtai".equals(protocol)) {
                    if (!newUri.isHierarchical()) {
                        LogCategory.DEFAULT.log(LogLevel.DEBUG, "Error: wtai url should be hierarchical");
                        return false;
                    }

                    final String authority = newUri.getAuthority();
                    if (!"wp".equalsIgnoreCase(authority)) {
                        return false;
                    }

                    final String path = newUri.getPath();
                    if (path.length() < 4) {
                        return false;
                    }

                    final String first4Chars = path.substring(0, 4);
                    if (first4Chars.equalsIgnoreCase("/mc;")) {

                        String number = "";
                        if (path.length() > 4) {
                            number = path.substring(4);
                        }
                        readUrl = "tel:" + number;
                        continue;
                    } else if (first4Chars.equalsIgnoreCase("/ap;")) {
                        final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);

                        if (path.length() > 4) {
                            final String[] params = path.substring(4).split(";");
                            if (params.length > 0) {
                                intent.putExtra("phone", params[0]);
                            }
                            if (params.length > 1) {
                                intent.putExtra("name", params[1]);
                            }
                            if (params.length > 2) {
                                intent.putExtra("notes", params[2]);
                            }
                        }
                        return AppHelper.startActivitySafely(intent);
                    } else {
						return false;
					}
                } else if ("mailto".equals(protocol)) {
                    // Passed on still encoded; the mail app decodes each field after splitting them.
                    Uri mailtoUri = Uri.parse(url);
                    final Intent mailIntent = new Intent(Intent.ACTION_SENDTO, mailtoUri);
                    return AppHelper.startActivitySafely(mailIntent);
                } else if ("sms".equals(protocol) || "smsto".equals(protocol)
                        || "mms".equals(protocol) || "mmsto".equals(protocol)) {
                    // Commas between recipients become semicolons: sms:1,2?body=hi yields
                    // authority 1,2 and data 1;2. For mms and mmsto, the to and cc query values
                    // are appended after commas.
                    final Uri smsUri = toHierarchicalUri(url);
                    final String authority = smsUri.getAuthority();
                    String data = (authority != null) ? authority.replace(',', ';') : "";
                    if (protocol.startsWith("mms")) {
                        final String to = smsUri.getQueryParameter("to");
                        if (to != null) data = data + "," + to;
                        final String cc = smsUri.getQueryParameter("cc");
                        if (cc != null) data = data + "," + cc;
                    }
                    final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(protocol + ":" + data));
                    // body is preferred and sms_body is the fallback; either goes into the
                    // sms_body extra.
                    String body = smsUri.getQueryParameter("body");
                    if (body == null)
                        body = smsUri.getQueryParameter("sms_body");
                    if (body != null)
                        smsIntent.putExtra("sms_body", body);

                    if (protocol.startsWith("mms")) {
                        final String subject = smsUri.getQueryParameter("subject");
                        if (subject != null)
                            smsIntent.putExtra("subject", subject);
                    }

                    return AppHelper.startActivitySafely(smsIntent);
                } else {
                    String intentUrl = url;
                    if ("callto".equals(protocol)) {
                        LogCategory.DEFAULT.log(LogLevel.DEBUG, "replacing \"callto:\" protocol with \"tel:\"");
                        // Only a callto: prefix at the very start is replaced, so callto:123
                        // becomes tel:123.
                        intentUrl = url.replaceAll("^callto:", "tel:");
                    }
                    if (pendingHandle != null) {
                    }
                    try {
                        // With URI_INTENT_SCHEME, an intent: URL is parsed into a full intent, and
                        // other URLs become a view intent with the URL as data.
                        final Intent intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With BROWSABLE added and the component and selector cleared, the system
                        // picks the target among browsable activities instead of the URL fixing
                        // it.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        return AppHelper.startActivitySafely(intent);
                    } catch (URISyntaxException e) {
                        LogCategory.DEFAULT.log(LogLevel.WARNING, e.getMessage());
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }
}
