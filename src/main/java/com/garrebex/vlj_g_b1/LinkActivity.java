/*
 * Shows a links screen with three tappable views: one button and two images. Each view opens a web
 * page in an outside app through an ACTION_VIEW intent. The Japanese or English address is chosen
 * by isSelectedJapanese() at the moment of the tap. onResume sets the header title and switches
 * the body between two forms. In Japanese the body is shown as images. Otherwise it is shown as
 * text views filled from getLocalizedResourceString. A language change made elsewhere shows up
 * each time the screen comes back to the front.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;

public class LinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);


        // ぼたん
        ImageButtonPlus tapBottun = (ImageButtonPlus) findViewById(R.id.linkBtnTap);
        // The language is checked inside the click handler, not once in onCreate, so each tap uses
        // the current setting.
        tapBottun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri;
                if (isSelectedJapanese()) {
                    uri = Uri.parse("http://app-links.example/app/link_main");
                } else {
                    uri = Uri.parse("http://app-links.example/app/link_main_en");
                }
                // ブラウザ起動
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // The page opens in another activity, so this screen stays on the back stack and
                // Back returns to it.
                startActivity(i);
            }
        });


        //--------------------------------
        ImageView nttLinkImg = (ImageView) findViewById(R.id.nttLinkImg);
        // Works like the button above, with its own pair of Japanese and English addresses.
        nttLinkImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri;
                if (isSelectedJapanese()) {
                    uri = Uri.parse("http://app-links.example/app/link_partner");
                } else {
                    uri = Uri.parse("http://app-links.example/app/link_partner_en");
                }
                // ブラウザ起動
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });


        //--------------------------------
        ImageView schoolLinkImg = (ImageView) findViewById(R.id.schoolLinkImg);
        // Same pattern again, with the third pair of addresses.
        schoolLinkImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri;
                if (isSelectedJapanese()) {
                    uri = Uri.parse("http://app-links.example/app/link_school");
                } else {
                    uri = Uri.parse("http://app-links.example/app/link_school_en");
                }
                // ブラウザ起動
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
    }

    /**
     * 復帰時処理
     */
    @Override
    protected void onResume() {
        // The text and visibility below are set here rather than in onCreate so they are applied
        // again whenever the activity resumes.
        super.onResume();

        // タイトル
        TextViewAutoResizeFont headerTxtTitle = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        // The title is looked up by key through getLocalizedResourceString, so it follows the
        // selected language.
        headerTxtTitle.setText(getLocalizedResourceString("99"));

        //---------------------------------------------------------------------------------
        //言語切替対応

        //見出し
        ImageView linkImgHeading = (ImageView)findViewById(R.id.linkImgHeading);
        TextViewAutoResizeFont linkImgHeadingTextView = (TextViewAutoResizeFont)findViewById(R.id.linkImgHeadingTextView);
        //女の子吹き出し
        ImageView linkImgGirlFukidashi = (ImageView)findViewById(R.id.linkImgGirlFukidashi);
        TextView linkImgGirlFukidashiTextView = (TextView)findViewById(R.id.linkImgGirlFukidashiTextView);
        //内容
        ImageView linkImgContent = (ImageView)findViewById(R.id.linkImgContent);
        TextView linkImgContentTextView = (TextView)findViewById(R.id.linkImgContentTextView);
        //男性
        ImageView linkImgLeader = (ImageView)findViewById(R.id.linkImgLeader);
        TextView linkImgLeaderTextView = (TextView)findViewById(R.id.linkImgLeaderTextView);

        // In Japanese the words come from the pictures themselves: images are shown and their text
        // views are hidden. In any other language the images are hidden and each text view shows a
        // localized string.
        if( isSelectedJapanese() == true ) {
            //リソースIDを選択
            linkImgHeading.setVisibility(View.VISIBLE);
            linkImgHeadingTextView.setVisibility(View.GONE);
            // The speech bubble image stays visible in both branches. Only its background drawable
            // changes, and in the other branch the text view on top of it carries the words.
            linkImgGirlFukidashi.setBackgroundResource(R.drawable.img_link_girl_fukidashi);
            linkImgGirlFukidashiTextView.setVisibility(View.GONE);
            linkImgContent.setVisibility(View.VISIBLE);
            linkImgContentTextView.setVisibility(View.GONE);
            linkImgLeader.setVisibility(View.VISIBLE);
            linkImgLeaderTextView.setVisibility(View.GONE);
        }else {
            //テキストリソースをセレクトするために必要
            linkImgHeading.setVisibility(View.GONE);
            linkImgHeadingTextView.setVisibility(View.VISIBLE);
            // Each text view gets its string only when it is shown, so the Japanese branch never
            // needs these keys.
            linkImgHeadingTextView.setText(getLocalizedResourceString("100"));
            linkImgGirlFukidashi.setBackgroundResource(R.drawable.img_link_girl_fukidashi_en);
            linkImgGirlFukidashiTextView.setVisibility(View.VISIBLE);
            linkImgGirlFukidashiTextView.setText(getLocalizedResourceString("101"));
            linkImgContent.setVisibility(View.GONE);
            linkImgContentTextView.setVisibility(View.VISIBLE);
            linkImgContentTextView.setText(getLocalizedResourceString("102"));
            linkImgLeader.setVisibility(View.GONE);
            linkImgLeaderTextView.setVisibility(View.VISIBLE);
            linkImgLeaderTextView.setText(getLocalizedResourceString("103"));
        }

    }

}
