/*
 * Shows a fixed block of text as a justified HTML page in a WebView and reports the screen to
 * Google Analytics through EasyTracker. onCreate sets the layout and loads htmlContent into the
 * WebView found there. The static tc string holds the same three paragraphs as plain text, with
 * newlines where the HTML uses double line breaks. onStart sends an app view under a fixed screen
 * name each time the activity becomes visible, and onStop tells the tracker the activity has
 * stopped, so every visible period is paired with a stop.
 */
package com.obrevel.whmapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class TermsConditionsActivity extends Activity {

	
	ProgressDialog pd;
	Context mContext;
	
	/**
	 * Public and static, so other classes can read the plain-text version without an instance.
	 * Paragraphs are split by "\n" rather than HTML tags, so it suits plain text views and not a
	 * WebView.
	 */
	public static String tc = "Arjun Chaturvedi, a corrupt police officer is facing imprisonment on charges for a crime he actually never committed. His rivals, a powerful state minister, Vijendra and liquor mafia, Vishnu, trick him into an inescapable situation. The court is yet to decide Arjun's end. If he survives the case, he will be a dangerous threat to all his rivals. But his enemies who are well aware of Arjun's brutal rage, plan his death within the jail premises, but fail to kill him. Arjun goes into coma for a long period of time, wherein he recollects his entire past trying to untangle the mess he had created because of his desire.\n" +
					 "The day, he picked up the college group and accused Jaysingh Rana, student to be a bootlegger. He misbehaves with Jia, a college student and loots her rich father, Hardeep Singh for holding an alcohol party at home. Arjun recollects the night when he was mocked at by the minister in front of everybody. He knew none of them have been clean players. He understood how the air of authority controls each and every being. He was betrayed by the people he had now served for a long time. He was left alone. Till now he was blinded by the money and the power if his uniform. He had nothing much to go back to; he was passing through a rough phase in his marriage too. The night he loses his control and shouts at his wife Shruti, is his anniversary that, he had completely forgotten. His heart broken, and on the verge of killing himself but there too he stood alone, defeated at the hands of courage. Finally when he decides to get up and apologies for his mistakes, destiny takes a vicious turn. The traumatizing day he felt his heart melt, the sight of hundreds of people ailing and crying around him slapped him hard. He was thrown into reality for the first time away from the cloud of materialism. He stood there shaken to his soul.\n" +
					 "The people accused him for a tragedy of which he never knew about. A great trap swung on him, leaving him helpless. The bribes, the uncouth politician and the smart liquor mafia, all came back to him like a flash. He solves the mystifying puzzle, one by one, that had led him to this hospital bed. Now he knew exactly, how the game was flipped to trap him. Before the manipulative and deceitful politics could trap him again and kill him, Arjun wakes up from coma; this time more powerful and focused about his desire.";
	
	/**
	 * Built as one HTML document: a white body, a grey font and a single justified paragraph whose
	 * three parts are separated by "<br><br>". An edit to the text has to be made both here and in
	 * tc to keep the two versions alike.
	 */
	String htmlContent = "<html><body bgcolor='#ffffff'><p align=\"justify\" >"
			+"<font color='#454545'>" 
						+"Arjun Chaturvedi, a corrupt police officer is facing imprisonment on charges for a crime he actually never committed. His rivals, a powerful state minister, Vijendra and liquor mafia, Vishnu, trick him into an inescapable situation. The court is yet to decide Arjun's end. If he survives the case, he will be a dangerous threat to all his rivals. But his enemies who are well aware of Arjun's brutal rage, plan his death within the jail premises, but fail to kill him. Arjun goes into coma for a long period of time, wherein he recollects his entire past trying to untangle the mess he had created because of his desire.<br><br>"
						+"The day, he picked up the college group and accused Jaysingh Rana, student to be a bootlegger. He misbehaves with Jia, a college student and loots her rich father, Hardeep Singh for holding an alcohol party at home. Arjun recollects the night when he was mocked at by the minister in front of everybody. He knew none of them have been clean players. He understood how the air of authority controls each and every being. He was betrayed by the people he had now served for a long time. He was left alone. Till now he was blinded by the money and the power if his uniform. He had nothing much to go back to; he was passing through a rough phase in his marriage too. The night he loses his control and shouts at his wife Shruti, is his anniversary that, he had completely forgotten. His heart broken, and on the verge of killing himself but there too he stood alone, defeated at the hands of courage. Finally when he decides to get up and apologies for his mistakes, destiny takes a vicious turn. The traumatizing day he felt his heart melt, the sight of hundreds of people ailing and crying around him slapped him hard. He was thrown into reality for the first time away from the cloud of materialism. He stood there shaken to his soul.<br><br>"
						+"The people accused him for a tragedy of which he never knew about. A great trap swung on him, leaving him helpless. The bribes, the uncouth politician and the smart liquor mafia, all came back to him like a flash. He solves the mystifying puzzle, one by one, that had led him to this hospital bed. Now he knew exactly, how the game was flipped to trap him. Before the manipulative and deceitful politics could trap him again and kill him, Arjun wakes up from coma; this time more powerful and focused about his desire."
						+"</p></body></html>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);
		
		
		WebView mWebView = (WebView) findViewById(R.id.webview);
		// The whole document is passed in one call, so nothing else is fetched to show the page.
		String text = htmlContent;
		// An alpha byte of 00 makes the WebView's own background fully transparent. The body's
		// white bgcolor still paints the area the page content covers.
		mWebView.setBackgroundColor(0x00FFFFFF);
        // The MIME type is "text/html" and the encoding argument is empty, so the string is handed
        // over as is rather than as base64.
        mWebView.loadData(text, "text/html","");
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The tracker is fetched for this activity on every start, so each return to the screen
	    // sends another view.
	    EasyTracker easyTracker = EasyTracker.getInstance(this);
		// The screen name is a constant, unlike the account screens, which prefix a user-type
		// string.
		easyTracker.set(Fields.SCREEN_NAME, "Terms & Condition");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  // Called after super.onStop() so the tracker sees the stop once the activity has finished
	  // its own stop handling.
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	
	
	
}
