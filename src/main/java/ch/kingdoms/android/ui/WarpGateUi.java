/*
 * Opens a popup menu of warp gates, one button per gate except the one getWarpGateNum reports,
 * labelled from game menu text 190 onward. Clicking a usable gate closes every popup and warps
 * there, an unusable one shows text 198, and the menu's view with id 10052 closes it and cancels
 * input.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.R;

import java.util.ArrayList;

public class WarpGateUi {
	
	private final Activity ACTIVITY;
	
	public WarpGateUi(Activity activity) {
		this.ACTIVITY = activity;
	}
	
	public void popUp() {
		Context context = this.ACTIVITY.getApplicationContext();
		
		boolean isWarpGateUsable = true;
		if (isWarpGateUsable) {
			// Final so the click listener can map button ids back to gate numbers.
			final int warpGateNum = NdkUiEventManager.getWarpGateNum();
			
			// ボタンを作成
			ArrayList<View> btns = new ArrayList<View>();
			View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = v.getId();
					if (NdkUiEventManager.isWarpGateUsable(index)) {
						ChViewGen.closeAllPopUpViews();
						// 現在地のゲートを飛ばした番号に戻す
						if (index >= warpGateNum) {
							// Undoes the skip: with warpGateNum 3, button id 3 becomes gate 4 and
							// id 6 becomes gate 7, while ids below 3 pass through unchanged.
							++index;
						}
						NdkUiEventManager.useWarpGate(index);
					} else {
						ChViewGen.popUpOkView(WarpGateUi.this.ACTIVITY, NdkTextLoader.getGameMenuTxt(198));
					}
				}
			};
			// Buttons get consecutive ids while gate warpGateNum is skipped; with warpGateNum 3,
			// gates 0, 1, 2, 4, 5, 6, 7 get ids 0 to 6 and texts 190 to 197 except 193.
			for (int i = 0, count = 0; i < 8; ++i) {
				if (warpGateNum == i) {
					continue;
				}
				ChTextSlimButton btn = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(i + 190));
				btn.setId(count);
				btn.setOnClickListener(btnsOnClickListener);
				if (!NdkUiEventManager.isWarpGateUsable(count)) {
					btn.setTextColor(Color.GRAY);
				}
				btns.add(btn);
				++count;
			}
			
			DisplayInfo di = DisplayInfo.getInstance();
			// ワープゲートの選択画面作成
			ChPopUpMenuView warpGateMenu = new ChPopUpMenuView(context, di, R.drawable.warpgate_txt, R.drawable.gatemenu_bg, btns.toArray(new View[0]), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == 10052) {
						// ポップアップビューを閉じる
						ChViewGen.closePopUpView();
						
						NdkInputManager.inputCancel();
					}
				}
			});
			//  ポップアップ表示
			ChViewGen.popUp(this.ACTIVITY, warpGateMenu);
		} else {
			ChViewGen.popUpConfirmYesNoView(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(277), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == 10050) {
						// ポップアップビューを閉じる
						ChViewGen.closePopUpView();
					} else {
						// ポップアップビューを閉じる
						ChViewGen.closePopUpView();
					}
				}
			});
		}
	}
}
