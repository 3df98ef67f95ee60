/*
 * Opens a chapter only after syncing it first. onCreate reads the chapter id, user id and inviter
 * flag, shows the loading dialog, and registers the receiver for SyncService's sync-finished
 * action. Only after that does it start the service, so the finish broadcast cannot arrive before
 * anything listens. The receiver picks the next screen from the stored chapter and passes the
 * inviter flag along, and onDestroy unregisters it.
 */
package com.obvetro.memoir.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.common.SystemUtils;

import com.obvetro.memoir.service.SyncService;

import app.dialog.LoadingDialog;

import app.writing.WritingDao;

import app.model.ArticleNode;
import app.model.Outline;

/**
 * Shows a loading dialog while SyncService syncs one chapter, then opens the preview or the editor
 * depending on whether the synced chapter is completed (the recorder, in front of the editor, for
 * one with no content yet), and closes itself.
 */
public class TransferActivity extends BaseActivity
{
	/**
	 * Passed through unchanged to whichever screen is opened next.
	 */
	public boolean inviter = false;
	public long chapterId;
	public long userId;
	public MyBroadcastReceiver receiver;
	public LoadingDialog syncController;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing ids default to -1 and are sent to the service as they are.
		this.chapterId = intent.getLongExtra("EXTRA_LON_CHAPTERID", -1L);
		this.userId = intent.getLongExtra("EXTRA_LON_USERID", -1L);
		this.inviter = intent.getBooleanExtra("EXTRA_BOL_ISINVITER", false);
		this.syncController = new LoadingDialog(this);
		this.syncController.show();
		this.receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncService.actionSyncArticleOver);
		SystemUtils.registerReceiverCompat(this.receiver, filter);
		intent = new Intent(this, SyncService.class);
		intent.putExtra("type", 6);
		intent.putExtra("userId", this.userId);
		intent.putExtra("parentId", this.chapterId);
		startService(intent);
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Clearing the field after unregistering keeps a later call from unregistering the same
		// receiver twice.
		if (this.receiver != null)
		{
			getApplicationContext().unregisterReceiver(this.receiver);
			this.receiver = null;
		}
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			String action;
			long parentId;
			long receivedUserId;
			if (intent == null) {
				return;
			}
			action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(SyncService.actionSyncArticleOver))
			{
				parentId = intent.getLongExtra("parentId", -1L);
				receivedUserId = intent.getLongExtra("userId", -1L);
				intent.getStringExtra("failReason");
				// Broadcasts for another chapter or user are ignored, leaving the dialog up until
				// the matching one arrives.
				if ((parentId != TransferActivity.this.chapterId) || (receivedUserId != TransferActivity.this.userId)) {
					return;
				}

				// Both the chapter and whether it already has content are read before the database
				// is closed.
				WritingDao writingDao = new WritingDao(TransferActivity.this);
				writingDao.openDatabase();
				Outline outline = writingDao.findChapterById(TransferActivity.this.chapterId, TransferActivity.this.userId);
				boolean empty = !writingDao.hasArticleContent(TransferActivity.this.chapterId, TransferActivity.this.userId);
				writingDao.close();
				// A missing chapter or one that is not an ArticleNode dismisses the loading dialog
				// and closes this screen without opening another.
				if ((outline == null) || (!(outline instanceof ArticleNode)))
				{
					TransferActivity.this.syncController.dismiss();
					TransferActivity.this.finish();
					return;
				}
				if (((ArticleNode)outline).completed){
					intent = new Intent(TransferActivity.this, ArticlePreviewActivity.class);
					intent.putExtra("EXTRA_LON_CHAPTERID", parentId);
					intent.putExtra("EXTRA_LON_USERIDAUTHOR", TransferActivity.this.userId);
					intent.putExtra("EXTRA_BOL_ISINVITER", TransferActivity.this.inviter);
					TransferActivity.this.startActivity(intent);
				} else {
					// A chapter with no content yet opens the recorder, which takes the user id
					// under EXTRA_LON_USERID; one with content opens the editor, which, like the
					// preview, takes it under EXTRA_LON_USERIDAUTHOR.
					intent = new Intent(TransferActivity.this, empty ? AudioRecordActivity.class : ArticleEditActivity.class);
					intent.putExtra("EXTRA_LON_CHAPTERID",parentId);
					intent.putExtra(empty ? "EXTRA_LON_USERID" : "EXTRA_LON_USERIDAUTHOR", TransferActivity.this.userId);
					intent.putExtra("EXTRA_BOL_ISINVITER", TransferActivity.this.inviter);
					TransferActivity.this.startActivity(intent);
				}
				// The dialog is dismissed and this screen finished only after the next screen has
				// been started.
				TransferActivity.this.syncController.dismiss();
				TransferActivity.this.finish();
			}
		}
	}
}
