/*
 * Edits one block of text and hands it back to the screen that started it. onCreate reads the
 * position, the article and user ids and any starting text from the launching intent, looks up the
 * chapter title through WritingDao when both ids are present, and styles the title bar, the save
 * button and the floating AI assistant button. Tapping save returns the trimmed text with the same
 * position as an OK result and closes the screen, so the caller can tell which entry the text
 * belongs to.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.DraggableTouchListener;
import app.ui.misc.TextInputClickListener;
import app.ui.misc.TextInputTouchListenerHolder;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ChatSession;
import app.common.ColorUtils;
import app.common.PermissionHelper;

import com.obvetro.memoir.R;
import com.obvetro.memoir.widget.CustomEditView;

import app.writing.WritingDao;

import android.graphics.drawable.Drawable;

import app.model.Outline;

public class TextInputActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Index supplied by the caller, -1 when absent; it is echoed back unchanged in the save
	 * result.
	 */
	public int position;
	public String articleName;
	public CustomEditView editView;
	/**
	 * Both ids default to -1 when missing; the chapter lookup runs only when neither is -1, so
	 * articleName otherwise stays null.
	 */
	public long articleId;
	public long userId;
	public boolean edited = false;

	public float touchStartX;
	public float touchStartY;

	public ImageView aiAssistantView;

	@Override
	public final void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_text_input);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		this.position = intent.getIntExtra("position", -1);
		this.articleId = intent.getLongExtra("article_id", -1L);
		this.userId =  intent.getLongExtra("user_id", -1L);
		String text = intent.getStringExtra("text");

		new ChatSession(this);

		if ((this.articleId != -1L) && (this.userId != -1L)){
			WritingDao writingDao = new WritingDao(this);
			writingDao.openDatabase();
			Outline outline = writingDao.findChapterById(this.articleId, this.userId);
			if (outline != null){
				this.articleName = outline.title;
			}
			writingDao.close();
		}
		
		final int themeColor = ColorUtils.getThemeColor();

		RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.rl_parent);
		parentLayout.setBackgroundColor(0xFFF2F2F2);
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.rl_title);
		titleLayout.setBackgroundColor(0xFFFFFFFF);

		ImageView backView = (ImageView)findViewById(R.id.iv_back);
		backView.setImageDrawable(ViewUtils.createStateDrawable(
			0xFF000000,
			0x00FFFFFF,
			R.mipmap.back,
			R.mipmap.back,
			android.R.attr.state_pressed
		));
		backView.setOnClickListener(this);

		TextView titleView = (TextView)findViewById(R.id.tv_title);
		ViewUtils.applyTextSize(titleView, 3.2F);
		
		TextView saveView = (TextView)findViewById(R.id.tv_save);
		saveView.setOnClickListener(this);
		ViewUtils.applyTextSize(saveView, 2.7F);
		saveView.setBackground(ViewUtils.createRoundedBackground(themeColor, ColorUtils.scaleAlpha(0.1F, themeColor), new float[] { ViewUtils.dp2px(50.0F) }));

		saveView.setOnClickListener(this);
		
		this.editView = ((CustomEditView)findViewById(R.id.custom_edit));
		
		// A null or empty extra leaves the editor with whatever text it starts with.
		if ((text != null) && (!text.isEmpty())){
			this.editView.setText(text);
		}

		this.editView.setOnAiPolishListener(new TextInputTouchListenerHolder(this));
		this.editView.setOnAiGuideListener(new TextInputTouchListenerHolder(this));

		this.aiAssistantView = ((ImageView)findViewById(R.id.iv_ai_assistant));
		Drawable aiAssistantDrawable = ViewUtils.createTintedDrawable(R.drawable.textinput_ai_assistant, themeColor);
		this.aiAssistantView.setImageDrawable(aiAssistantDrawable);
		this.aiAssistantView.setBackground(ViewUtils.createRoundDrawable(ViewUtils.dp2px(28.0F), 0xFFFFFFFF));
		this.aiAssistantView.setOnTouchListener(new DraggableTouchListener(this));
		this.aiAssistantView.setOnClickListener(new TextInputClickListener(this));
		this.editView.requestFocus();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is passed on to PermissionHelper; other results get just the base
		// class handling.
		if (requestCode == 0){
			PermissionHelper.handleDenied(this,requestCode);
		}
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			default: 
				break;
			case R.id.iv_back: 
				// No result is set on this path, so the caller gets the default cancelled result
				// and the typed text is not returned.
				super.onBackPressed();
				break;
			case R.id.tv_save: 
				String text = this.editView.getText();
				// Null text becomes empty so trim cannot fail; for example "  hi  " is returned as
				// "hi".
				if (text == null){
					text = "";
				}
				text = text.trim();
				Intent intent = new Intent();
				intent.putExtra("position", this.position);
				intent.putExtra("text", text);
				// -1 is Activity.RESULT_OK; the caller matches the text to its entry through the
				// echoed position.
				setResult(-1, intent);
				finish();
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.requestPermissions(this,requestCode,permissions);
	}
}
