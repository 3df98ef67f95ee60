/*
 * Turns touches on a vertical strip of 27 letter slots (A to Z, then "#") into ListView scrolling.
 * The touch's y position picks a slot, and its letter, or the nearest letter present in
 * positionMap, gives a list position to scroll to. An indicator circle, built once by setHeight,
 * slides between the tops of the letter labels, tracked by currentIndex, pendingIndex and
 * lastIndex. rootLayout, the label fields, selectedLetterText and listView are read but never
 * assigned here, so they must be non-null before a touch is handled. The touch handler and
 * setAlphaIndexer lock the same object.
 */
package com.obvetro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.appcompat.app.f_2;

import com.obvetro.memoir.R;

import java.util.HashMap;
import java.util.Set;

public class QuickAlphabeticBar extends ImageButton {
   /**
    * Slot index of the letter last touched; slot 0 is "A" and slot 26 is "#".
    */
   public int currentIndex;
   public int indicatorColor;
   /**
    * Captured once by the first setHeight call and split into 27 equal slots by the touch handler.
    */
   public float barHeight;
   /**
    * Slot order shared by getLetterView and setPressedTextColor: the index into this array is the
    * label index they switch on.
    */
   public final String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
   public final Context context;
   public Handler handler;
   /**
    * Raw map from letter strings to list positions, counted before header views; its values are
    * cast to Integer when read.
    */
   public HashMap positionMap = new HashMap();
   public RelativeLayout rootLayout;
   public LinearLayout selectedLetterLayout;
   public ImageView selectedIndicator;
   public TextView selectedLetterText;
   public TextView poundLabel;
   public TextView letterLabelA;
   public TextView letterLabelB;
   public TextView letterLabelC;
   public TextView letterLabelD;
   public TextView letterLabelE;
   public TextView letterLabelF;
   public TextView letterLabelG;
   public TextView letterLabelH;
   public TextView letterLabelI;
   public TextView letterLabelJ;
   public TextView letterLabelK;
   public TextView letterLabelL;
   public TextView letterLabelM;
   public TextView letterLabelN;
   public TextView letterLabelO;
   public TextView letterLabelP;
   public TextView letterLabelQ;
   public TextView letterLabelR;
   public TextView letterLabelS;
   public TextView letterLabelT;
   public TextView letterLabelU;
   public TextView letterLabelV;
   public TextView letterLabelW;
   public TextView letterLabelX;
   public TextView letterLabelY;
   public TextView letterLabelZ;
   /**
    * -1 when the touched letter has its own entry; otherwise the slot of the substitute key picked
    * by the nearest-key search.
    */
   public int pendingIndex;
   /**
    * Slot where the indicator came to rest after the last release; the next animation starts from
    * its label's top.
    */
   public int lastIndex;
   public ListView listView;
   /**
    * Starts false, so touches are passed straight to ImageButton until this is set true and
    * setListView has been called.
    */
   public boolean touchEnabled = false;
   public boolean listAttached = false;
   public TextView secondaryLabel;
   public final f_2 dismissHandler;

   public QuickAlphabeticBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.dismissHandler = new f_2(this, 0);
      this.currentIndex = 0;
   }


   /**
    * Indexes 0 to 25 map to the A to Z labels, and 26 and every out-of-range value map to the
    * pound label, so the animation code always gets a label. A returned field may still be null if
    * it was never assigned.
    */
   public final TextView getLetterView(int index) {
      if (index == 26) {
         return this.poundLabel;
      } else if (index == 0) {
         return this.letterLabelA;
      } else if (index == 1) {
         return this.letterLabelB;
      } else if (index == 2) {
         return this.letterLabelC;
      } else if (index == 3) {
         return this.letterLabelD;
      } else if (index == 4) {
         return this.letterLabelE;
      } else if (index == 5) {
         return this.letterLabelF;
      } else if (index == 6) {
         return this.letterLabelG;
      } else if (index == 7) {
         return this.letterLabelH;
      } else if (index == 8) {
         return this.letterLabelI;
      } else if (index == 9) {
         return this.letterLabelJ;
      } else if (index == 10) {
         return this.letterLabelK;
      } else if (index == 11) {
         return this.letterLabelL;
      } else if (index == 12) {
         return this.letterLabelM;
      } else if (index == 13) {
         return this.letterLabelN;
      } else if (index == 14) {
         return this.letterLabelO;
      } else if (index == 15) {
         return this.letterLabelP;
      } else if (index == 16) {
         return this.letterLabelQ;
      } else if (index == 17) {
         return this.letterLabelR;
      } else if (index == 18) {
         return this.letterLabelS;
      } else if (index == 19) {
         return this.letterLabelT;
      } else if (index == 20) {
         return this.letterLabelU;
      } else if (index == 21) {
         return this.letterLabelV;
      } else if (index == 22) {
         return this.letterLabelW;
      } else if (index == 23) {
         return this.letterLabelX;
      } else if (index == 24) {
         return this.letterLabelY;
      } else {
         return index == 25 ? this.letterLabelZ : this.poundLabel;
      }
   }

   /**
    * Sets all 27 labels to one fixed default color. It looks each label up by id under rootLayout
    * instead of using the label fields.
    */
   public final void resetLetterColors() {
      ((TextView) this.rootLayout.findViewById(R.id.v_pound)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_a)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_b)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_c)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_d)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_e)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_f)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_g)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_h)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_i)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_j)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_k)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_l)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_m)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_n)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_o)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_p)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_q)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_r)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_s)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_t)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_u)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_v)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_w)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_x)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_y)).setTextColor(-6710887);
      ((TextView) this.rootLayout.findViewById(R.id.v_z)).setTextColor(-6710887);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // setAlphaIndexer holds the same interned literal, so positionMap cannot be replaced partway
      // through handling one event.
      synchronized("alphaIndexer") {
         if (this.listAttached && this.touchEnabled) {
            // setHeight only does work on its first call, so barHeight keeps the height seen at
            // the first handled touch and later resizes do not change it.
            this.setHeight(this.getHeight());
            int action = event.getAction();
            float y;
            String letter;
            String selectedString;
            // ACTION_DOWN (0) and ACTION_MOVE (2) fall through to the letter lookup below,
            // ACTION_UP (1) only settles the indicator, and any other action goes straight to
            // super.
            if (action != 0) {
               if (action == 1) {
                  if (this.handler != null) {
                     this.handler.postDelayed(new e_2(24, this), 200L);
                  }

                  // With no substitute, the indicator slides from where it rested (lastIndex) to
                  // the touched slot over 200 ms. With a substitute, it slides on from the touched
                  // slot to the substitute's slot over 100 ms. Only Y moves, by the absolute
                  // difference of the label tops, and fill-after keeps it at the end point.
                  if (this.pendingIndex != -1) {
                     TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 0, (float)this.getLetterView(this.currentIndex).getTop(), 0, (float)this.getLetterView(this.pendingIndex).getTop());
                     animation.setDuration(100L);
                     animation.setRepeatCount(0);
                     animation.setFillAfter(true);
                     this.selectedIndicator.startAnimation(animation);
                  } else {
                     TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 0, (float)this.getLetterView(this.lastIndex).getTop(), 0, (float)this.getLetterView(this.currentIndex).getTop());
                     animation.setDuration(200L);
                     animation.setRepeatCount(0);
                     animation.setFillAfter(true);
                     this.selectedIndicator.startAnimation(animation);
                  }

                  // Recording the end slot lets the next down or release animation start where the
                  // indicator now sits.
                  if (this.pendingIndex != -1) {
                     this.lastIndex = this.pendingIndex;
                  } else {
                     this.lastIndex = this.currentIndex;
                  }

                  return super.onTouchEvent(event);
               } else if (action != 2) {
                  return super.onTouchEvent(event);
               }
            }

            this.resetLetterColors();
            y = event.getY();
            // Clamping makes a touch above the bar map to slot 0 ("A") instead of a negative
            // index.
            if (y < 0.0F) {
               y = 0.0F;
            }

            // For example, a barHeight of 540 gives 20 px slots, so y = 45 yields 2.25, which
            // truncates to slot 2 ("C"). A y of 545 yields slot 27, and the whole lookup is
            // skipped.
            int letterIndex = (int)(y / (this.barHeight / 27.0F));
            if (letterIndex < 27) {
               letter = this.letters[letterIndex];
               // "0" seeds the search as a far-off key; if no key beats it, or the map is empty,
               // the lookup of "0" below returns null and the list is not scrolled.
               selectedString = "0";
               // An exact hit clears pendingIndex, so the release animation just moves the
               // indicator to the touched slot.
               if (this.positionMap.containsKey(letter)) {
                  this.currentIndex = letterIndex;
                  this.pendingIndex = -1;
               } else {
                  // No entries under the touched letter: jump to the closest indexed one
                  for(String index: (Set<String>)this.positionMap.keySet()) {
                     // For single-letter keys, compareToIgnoreCase returns the gap between the
                     // lowercased characters. Touching "D" with keys B, F and G gives distances 2,
                     // 2 and 3. The strict < keeps whichever of B or F the HashMap yields first,
                     // and pendingIndex becomes that key compared to "a", which is 1 for B, its
                     // slot in letters.
                     if (!letter.equals("#")) {
                        if (Math.abs(index.compareToIgnoreCase(letter)) < Math.abs(selectedString.compareToIgnoreCase(letter))) {
                           this.currentIndex = letterIndex;
                           this.pendingIndex = index.compareToIgnoreCase("a");
                           selectedString = index;
                        }
                     } else if (Math.abs(index.compareToIgnoreCase("z")) < Math.abs(selectedString.compareToIgnoreCase("z"))) {
                        this.currentIndex = letterIndex;
                        this.pendingIndex = index.compareToIgnoreCase("a");
                        selectedString = index;
                     }
                  }

                  // letter now holds the chosen key, or the seed when no key beat it.
                  letter = selectedString;
               }

               Integer found = (Integer)this.positionMap.get(letter);
               if (found != null) {
                  int position = found;
                  // Header views take the first rows of the ListView, so a map position of 5 with
                  // one header scrolls to row 6. The -1 top offset puts that row one pixel above
                  // the list's top edge.
                  int offset = this.listView.getHeaderViewsCount();
                  if (offset > 0) {
                     this.listView.setSelectionFromTop(position + offset, -1);
                  } else {
                     this.listView.setSelectionFromTop(position, -1);
                  }
               }

               // The bubble shows the touched slot's letter even when the list jumped to a
               // substitute key.
               this.selectedLetterText.setText(this.letters[letterIndex]);
               this.selectedLetterText.setVisibility(VISIBLE);
               // Any queued message 0 is removed before a new one is sent 1500 ms out, so during a
               // drag the delay restarts with each down or move.
               this.dismissHandler.removeMessages(0);
               this.dismissHandler.sendEmptyMessageDelayed(0, 1500L);
            }

            // On the first press with a substitute, the indicator moves from its rest slot to the
            // touched slot. On release the up branch carries it on to the substitute's slot.
            if (action == 0 && this.pendingIndex != -1) {
               TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 0, (float)this.getLetterView(this.lastIndex).getTop(), 0, (float)this.getLetterView(this.currentIndex).getTop());
               animation.setDuration(100L);
               animation.setRepeatCount(0);
               animation.setFillAfter(true);
               this.selectedIndicator.startAnimation(animation);
            }
         }

         return super.onTouchEvent(event);
      }
   }

   /**
    * Keys must match the strings in letters exactly for a direct hit. Passing null makes the next
    * handled touch throw at containsKey.
    */
   public void setAlphaIndexer(HashMap<String, Integer> positionMap) {
      synchronized("alphaIndexer") {
         this.positionMap = positionMap;
      }
   }

   /**
    * Runs once: the null check on selectedLetterLayout turns later calls into no-ops. rootLayout
    * must already contain ll_showSelectedLetter.
    */
   public void setHeight(float height) {
      if (this.selectedLetterLayout == null) {
         this.barHeight = height;
         this.selectedLetterLayout = this.rootLayout.findViewById(R.id.ll_showSelectedLetter);
         this.selectedIndicator = new ImageView(this.context);
         GradientDrawable shapeDrawable = new GradientDrawable();
         shapeDrawable.setShape(GradientDrawable.OVAL);
         double letterHeight = height / 27.0F;
         // The circle is one slot tall plus 1.5 px, truncated. For a height of 540, that is 20 +
         // 1.5 = 21.5, or 21 px square.
         int sz = (int)(letterHeight + 1.5);
         shapeDrawable.setSize(sz, sz);
         shapeDrawable.setColor(this.indicatorColor);
         this.selectedIndicator.setBackground(shapeDrawable);
         // The circle wraps its content at the container's top and is moved only by the translate
         // animations in onTouchEvent.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
         params.topMargin = 0;
         this.selectedLetterLayout.addView(selectedIndicator, params);
         this.setPressedTextColor(this.currentIndex);
      }

   }

   /**
    * Enables only one of the two touch conditions; touchEnabled must also be true.
    */
   public void setListView(ListView listView) {
      this.listAttached = true;
      this.listView = listView;
   }

    /**
     * Refuses to become pressed while the parent view is pressed, but un-pressing always goes
     * through. The parent must be a View for the cast to succeed.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            if (((View) getParent()).isPressed()) {
                return;
            }
        }
        super.setPressed(pressed);
    }


   /**
    * Gives one label a highlight color. Index 26 is the pound label, and any index outside 0 to 26
    * changes nothing.
    */
   public void setPressedTextColor(int index) {
      if (index == 26) {
         ((TextView) this.rootLayout.findViewById(R.id.v_pound)).setTextColor(-1);
      } else if (index == 0) {
         ((TextView) this.rootLayout.findViewById(R.id.v_a)).setTextColor(-1);
      } else if (index == 1) {
         ((TextView) this.rootLayout.findViewById(R.id.v_b)).setTextColor(-1);
      } else if (index == 2) {
         ((TextView) this.rootLayout.findViewById(R.id.v_c)).setTextColor(-1);
      } else if (index == 3) {
         ((TextView) this.rootLayout.findViewById(R.id.v_d)).setTextColor(-1);
      } else if (index == 4) {
         ((TextView) this.rootLayout.findViewById(R.id.v_e)).setTextColor(-1);
      } else if (index == 5) {
         ((TextView) this.rootLayout.findViewById(R.id.v_f)).setTextColor(-1);
      } else if (index == 6) {
         ((TextView) this.rootLayout.findViewById(R.id.v_g)).setTextColor(-1);
      } else if (index == 7) {
         ((TextView) this.rootLayout.findViewById(R.id.v_h)).setTextColor(-1);
      } else if (index == 8) {
         ((TextView) this.rootLayout.findViewById(R.id.v_i)).setTextColor(-1);
      } else if (index == 9) {
         ((TextView) this.rootLayout.findViewById(R.id.v_j)).setTextColor(-1);
      } else if (index == 10) {
         ((TextView) this.rootLayout.findViewById(R.id.v_k)).setTextColor(-1);
      } else if (index == 11) {
         ((TextView) this.rootLayout.findViewById(R.id.v_l)).setTextColor(-1);
      } else if (index == 12) {
         ((TextView) this.rootLayout.findViewById(R.id.v_m)).setTextColor(-1);
      } else if (index == 13) {
         ((TextView) this.rootLayout.findViewById(R.id.v_n)).setTextColor(-1);
      } else if (index == 14) {
         ((TextView) this.rootLayout.findViewById(R.id.v_o)).setTextColor(-1);
      } else if (index == 15) {
         ((TextView) this.rootLayout.findViewById(R.id.v_p)).setTextColor(-1);
      } else if (index == 16) {
         ((TextView) this.rootLayout.findViewById(R.id.v_q)).setTextColor(-1);
      } else if (index == 17) {
         ((TextView) this.rootLayout.findViewById(R.id.v_r)).setTextColor(-1);
      } else if (index == 18) {
         ((TextView) this.rootLayout.findViewById(R.id.v_s)).setTextColor(-1);
      } else if (index == 19) {
         ((TextView) this.rootLayout.findViewById(R.id.v_t)).setTextColor(-1);
      } else if (index == 20) {
         ((TextView) this.rootLayout.findViewById(R.id.v_u)).setTextColor(-1);
      } else if (index == 21) {
         ((TextView) this.rootLayout.findViewById(R.id.v_v)).setTextColor(-1);
      } else if (index == 22) {
         ((TextView) this.rootLayout.findViewById(R.id.v_w)).setTextColor(-1);
      } else if (index == 23) {
         ((TextView) this.rootLayout.findViewById(R.id.v_x)).setTextColor(-1);
      } else if (index == 24) {
         ((TextView) this.rootLayout.findViewById(R.id.v_y)).setTextColor(-1);
      } else if (index == 25) {
         ((TextView) this.rootLayout.findViewById(R.id.v_z)).setTextColor(-1);
      }

   }

}
