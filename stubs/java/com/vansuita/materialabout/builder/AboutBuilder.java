/*
 * Stand-in for MaterialAboutPage's builder (com.vansuita.materialabout), which no registry here
 * serves: the members the app calls, building a real about view. Links and actions are labelled
 * buttons; no icon is drawn.
 */
package com.vansuita.materialabout.builder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

public class AboutBuilder {

    private final Context context;
    private int photo;
    private int cover;
    private int appIcon;
    private String name;
    private String subTitle;
    private String brief;
    private String appName;
    private String appSubTitle;
    private boolean wrapScrollView;
    private boolean linksAnimated;
    private boolean showAsCard;
    private final List<Button> links = new ArrayList<>();
    private final List<Button> actions = new ArrayList<>();

    private AboutBuilder(Context context) {
        this.context = context;
    }

    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setPhoto(int photo) {
        this.photo = photo;
        return this;
    }

    public AboutBuilder setCover(int cover) {
        this.cover = cover;
        return this;
    }

    public AboutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AboutBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public AboutBuilder setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AboutBuilder setAppName(int appName) {
        this.appName = context.getString(appName);
        return this;
    }

    public AboutBuilder setAppIcon(int appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public AboutBuilder setVersionNameAsAppSubTitle() {
        try {
            appSubTitle = "Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appSubTitle = null;
        }
        return this;
    }

    public AboutBuilder addGooglePlayStoreLink(String publisherId) {
        return addLink("Play Store", view("https://play.google.com/store/apps/dev?id=" + publisherId));
    }

    public AboutBuilder addWhatsappLink(String name, String number) {
        return addLink("WhatsApp " + name, view("https://wa.me/" + number.replaceAll("[^0-9]", "")));
    }

    public AboutBuilder addFacebookLink(String user) {
        return addLink("Facebook", view("https://www.facebook.com/" + user));
    }

    public AboutBuilder addTwitterLink(String user) {
        return addLink("Twitter", view("https://twitter.com/" + user));
    }

    public AboutBuilder addLinkedInLink(String user) {
        return addLink("LinkedIn", view("https://www.linkedin.com/in/" + user));
    }

    public AboutBuilder addInstagramLink(String user) {
        return addLink("Instagram", view("https://www.instagram.com/" + user));
    }

    public AboutBuilder addYoutubeChannelLink(String channel) {
        return addLink("YouTube", view("https://www.youtube.com/channel/" + channel));
    }

    public AboutBuilder addSkypeLink(String user) {
        return addLink("Skype", view("skype:" + user + "?chat"));
    }

    public AboutBuilder addWebsiteLink(String site) {
        return addLink("Website", view(site.startsWith("http") ? site : "http://" + site));
    }

    public AboutBuilder addEmailLink(String email) {
        return addLink("Email", mail(email, null));
    }

    public AboutBuilder addFiveStarsAction() {
        return addAction("Rate five stars", view(storePage()));
    }

    public AboutBuilder addMoreFromMeAction(String publisher) {
        return addAction("More from me", view("https://play.google.com/store/apps/developer?id=" + Uri.encode(publisher)));
    }

    public AboutBuilder addUpdateAction() {
        return addAction("Update", view(storePage()));
    }

    public AboutBuilder addFeedbackAction(String email, String subject) {
        return addAction("Feedback", mail(email, subject));
    }

    public AboutBuilder addDonateAction(View.OnClickListener listener) {
        actions.add(button("Donate", listener));
        return this;
    }

    public AboutBuilder addShareAction(int appTitle) {
        String title = context.getString(appTitle);
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + storePage());
        return addAction("Share", Intent.createChooser(share, "Share " + title));
    }

    public AboutBuilder setWrapScrollView(boolean wrapScrollView) {
        this.wrapScrollView = wrapScrollView;
        return this;
    }

    public AboutBuilder setLinksAnimated(boolean linksAnimated) {
        this.linksAnimated = linksAnimated;
        return this;
    }

    public AboutBuilder setShowAsCard(boolean showAsCard) {
        this.showAsCard = showAsCard;
        return this;
    }

    public View build() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(0, 0, 0, 32);

        ImageView coverView = new ImageView(context);
        coverView.setImageResource(cover);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(coverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(120)));
        ImageView photoView = new ImageView(context);
        photoView.setImageResource(photo);
        page.addView(photoView, new LinearLayout.LayoutParams(dp(96), dp(96)));

        page.addView(text(name, 22, true));
        page.addView(text(subTitle, 16, false));
        page.addView(text(brief, 14, false));

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(appIcon);
        page.addView(iconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        page.addView(text(appName, 18, true));
        page.addView(text(appSubTitle, 14, false));

        for (int i = 0; i < links.size(); i++) {
            Button link = links.get(i);
            page.addView(link);
            if (linksAnimated) {
                link.setAlpha(0f);
                link.animate().alpha(1f).setStartDelay(50L * i).setDuration(300).start();
            }
        }
        for (Button action : actions) {
            page.addView(action);
        }

        View about = page;
        if (showAsCard) {
            CardView card = new CardView(context);
            card.setUseCompatPadding(true);
            card.addView(page);
            about = card;
        }
        if (wrapScrollView) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(about);
            about = scroll;
        }
        return about;
    }

    private String storePage() {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static Intent view(String address) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(address));
    }

    private static Intent mail(String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return intent;
    }

    private AboutBuilder addLink(String label, Intent intent) {
        links.add(button(label, open(intent)));
        return this;
    }

    private AboutBuilder addAction(String label, Intent intent) {
        actions.add(button(label, open(intent)));
        return this;
    }

    private View.OnClickListener open(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intent);
            }
        };
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(240), ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private TextView text(String value, int size, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(4), dp(16), dp(4));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
