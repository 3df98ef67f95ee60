/*
 * Applies results to OutlineReferFragment's chapter lists and adapter. Message 0 delivers a loaded
 * outline list, 1 an error text, 3 a queue of outlines walked one head per message, and 5 a
 * request to fold every top-level chapter. The handler holds the fragment only weakly and drops
 * messages once the fragment is gone or not added, so queued work cannot touch a detached screen.
 * Messages 3 and 5 end by calling chapterHelper.onTabReady when it is set.
 */
package app.ui.misc;

import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.WarningDialog;
import app.model.ArticleNode;
import app.model.Outline;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineReferFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class OutlineReferHandler extends Handler {
    /**
     * The weak reference lets the fragment be collected while messages are still pending.
     */
    public final WeakReference fragmentRef;

    public OutlineReferHandler(OutlineReferFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        OutlineReferFragment fragment = (OutlineReferFragment) fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            switch (msg.what) {
                case 0: {
                    fragment.chapterLoader.dismiss();
                    if (fragment.swipeRefresh != null && fragment.swipeRefresh.isRefreshing()) {
                        fragment.swipeRefresh.setRefreshing(false);
                    }
                    // Both lists are rebuilt from scratch: visibleChapters keeps only outlines
                    // with bookId 0, while allChapters keeps every loaded outline.
                    ArrayList chapters = fragment.visibleChapters;
                    List generatedOutlines = (List) msg.obj;
                    chapters.clear();
                    fragment.allChapters.clear();
                    Iterator gIter = generatedOutlines.iterator();
                    while (gIter.hasNext()) {
                        Outline outline = (Outline) gIter.next();
                        if (outline.bookId == 0) {
                            chapters.add(outline);
                        }
                        fragment.allChapters.add(outline);
                    }
                    fragment.chapterAdapter.notifyDataSetChanged();
                    return;
                }
                case 1: {
                    fragment.chapterLoader.dismiss();
                    if (fragment.swipeRefresh != null && fragment.swipeRefresh.isRefreshing()) {
                        fragment.swipeRefresh.setRefreshing(false);
                    }
                    // msg.obj is the error text, shown in a one-button warning dialog.
                    new WarningDialog(fragment.getContext(), "", (String) msg.obj, fragment.getString(R.string.warning_i_know), "").show();
                    return;
                }
                // msg.obj is a work queue consumed by posting message 3 again after each step, so
                // a long walk is spread over several message loop turns. A null or empty queue
                // ends the walk.
                case 3: {
                    ArrayList chapters = fragment.visibleChapters;
                    List generatedOutlines = (List) msg.obj;
                    if (generatedOutlines != null && !generatedOutlines.isEmpty()) {
                        Outline outline = (Outline) generatedOutlines.get(0);
                        if (outline.visible && !(outline instanceof ArticleNode)) {
                            OutlineChapterAdapter adapter = fragment.chapterAdapter;
                            long chapterId = outline.localId;
                            int index = -1;
                            // The chapter is matched by localId rather than by identity while the
                            // visible list is scanned.
                            for (int i = 0; i < adapter.fragment.visibleChapters.size(); i++) {
                                if (((Outline) adapter.fragment.visibleChapters.get(i)).localId == chapterId) {
                                    index = i;
                                    break;
                                }
                            }
                            // A chapter that is not in the visible list is dropped from the queue,
                            // and the walk continues.
                            if (index < 0) {
                                generatedOutlines.remove(0);
                                Message msg2 = obtainMessage();
                                msg2.what = 3;
                                msg2.obj = generatedOutlines;
                                sendMessage(msg2);
                                return;
                            }
                            ChapterViewHolder holder = (ChapterViewHolder) fragment.chapterList.findViewHolderForAdapterPosition(index);
                            // With no bound holder, toggleChildren runs on the found index. The
                            // head stays in the queue, so the next pass examines it again.
                            if (holder == null) {
                                fragment.chapterAdapter.toggleChildren(index, false);
                                Message msg2 = obtainMessage();
                                msg2.what = 3;
                                msg2.obj = generatedOutlines;
                                sendMessage(msg2);
                                return;
                            }
                            OutlineChapterAdapter adapter2 = fragment.chapterAdapter;
                            adapter2.fragment.chapterList.getClass();
                            // When the holder exists, its current adapter position is used
                            // instead, and a negative position skips the toggle; the head again
                            // stays queued.
                            int position2 = adapter2.fragment.chapterList.getChildAdapterPosition(holder.itemView);
                            if (position2 >= 0) {
                                adapter2.toggleChildren(position2, false);
                            }
                            Message msg2 = obtainMessage();
                            msg2.what = 3;
                            msg2.obj = generatedOutlines;
                            sendMessage(msg2);
                            return;
                        }
                        // Hidden chapters and ArticleNode entries are replaced at the front of the
                        // queue by their children, gathered from the position after the entry, so
                        // the walk goes depth first. If the entry is not in the visible list,
                        // indexOf gives -1 and gathering starts at 0.
                        ArrayList chapter2 = new ArrayList();
                        fragment.chapterAdapter.collectChildren(chapter2, outline.localId, chapters.indexOf(outline) + 1);
                        generatedOutlines.remove(0);
                        generatedOutlines.addAll(0, chapter2);
                        Message msg3 = obtainMessage();
                        msg3.what = 3;
                        msg3.obj = generatedOutlines;
                        sendMessage(msg3);
                        return;
                    }
                    if (fragment.chapterHelper != null) {
                        fragment.chapterHelper.onTabReady();
                        return;
                    }
                    return;
                }
                // Marks every top-level chapter (bookId 0) visible and removes the children
                // gathered under it from the visible list.
                case 5: {
                    HashMap childrenMap = new HashMap();
                    ArrayList positions = new ArrayList();
                    ArrayList counts = new ArrayList();
                    ArrayList chapters = fragment.visibleChapters;
                    // Scanning from the bottom records the lowest groups first, and removing them
                    // in that order leaves the recorded positions of higher groups intact. For
                    // example, groups at 8 to 9 and 2 to 4 are recorded as (8,2) then (2,3), and
                    // deleting 8 to 9 first does not shift 2 to 4.
                    for (int i2 = chapters.size() - 1; i2 >= 0; i2--) {
                        Outline outline = (Outline) chapters.get(i2);
                        if (outline.bookId == 0) {
                            outline.visible = true;
                            fragment.chapterAdapter.notifyItemChanged(i2);
                            ArrayList children = new ArrayList();
                            fragment.chapterAdapter.collectChildren(children, outline.localId, i2 + 1);
                            if (!children.isEmpty()) {
                                int position = chapters.indexOf(children.get(0));
                                int count = children.size();
                                // The map key is the index this group takes in positions and
                                // counts, which ties the three collections together.
                                childrenMap.put(positions.size(), children);
                                positions.add(Integer.valueOf(position));
                                counts.add(Integer.valueOf(count));
                            }
                        }
                    }
                    for (int i2 = 0; i2 < positions.size(); i2++) {
                        int position = (Integer) positions.get(i2);
                        int count = (Integer) counts.get(i2);
                        List children = (List) childrenMap.get(i2);
                        // removeAll deletes every equal element, and the range notice assumes
                        // those children sat in one run starting at the recorded position.
                        chapters.removeAll(children);
                        fragment.chapterAdapter.notifyItemRangeRemoved(position, count);
                        Iterator cIter = children.iterator();
                        while (cIter.hasNext()) {
                            ((Outline) cIter.next()).visible = true;
                        }
                    }
                    if (fragment.chapterHelper != null) {
                        fragment.chapterHelper.onTabReady();
                        return;
                    }
                    return;
                }
                default:
                    break;
            }
        }
    }
}
