/*
 * Builds two help panels as system overlay windows, one for the M3 layout and one shared by
 * standard and extended modes, plus twenty key icons, each moved by its own FloatPositioner.
 * initViews inflates both panels, scales them by Globals.uiScale and hides them, and
 * createKeyViews makes the icons hidden. resetHelp clears every icon, line and label, then lays
 * out KeyConfig.current through layoutStandardKeys or layoutM3Keys. Those place icons from
 * normalized coordinates plus per-key offsets, and fill labels through index maps. setModeImage
 * and reloadKeyPics load the icon images and then post to the floating window's keyHintHandler.
 */
package com.android.motionelf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpOverlay
{
	// Reference to context
	public Context context;
	
	// Instance
	public static HelpOverlay instance = null;
	
	// Windows
	View helpView;
	/**
	 * Shown only in M3 mode; helpView serves both standard and extended modes.
	 */
	View helpViewM3;
	private WindowManager windowManager;
	
	// 按键小图标控件
	private ImageView[] keyPics = new ImageView[20];
	
	// 按键小图标控制器
	private FloatPositioner[] keyMovers = new FloatPositioner[20];

	/**
	 * Only the first overlay constructed is stored in instance; a later one still adds its own
	 * panel windows but leaves instance unchanged.
	 */
	public HelpOverlay(Context context_)
	{
		context = context_;
		
		// 创建实例
		if (instance == null)
			instance = this;

		// 初始化帮助界面
		initViews();
		
		// 创建按键小图标
		createKeyViews();
	}

	public void initViews()
	{
		// 创建两个Help图层
		helpView = View.inflate(context, R.layout.service_help, null);
		helpViewM3 = View.inflate(context, R.layout.service_help_m3, null);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Both panels share this single params object: a centered system overlay that neither
		// takes focus nor blocks touches outside its bounds.
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;

		int width = Globals.screenWidth;
		// Leaves a band of 80 scaled pixels; e.g. screenHeight 1080 at pixelScale 1.0 gives a
		// height of 1000.
		params.height = (int) (Globals.screenHeight - 80 * Globals.pixelScale);
		// The width is a fixed design width scaled to the screen, e.g. 1110 at pixelScale 1.0 or
		// 1665 at 1.5.
		params.width = (int) (1110 * Globals.pixelScale);
		params.format = PixelFormat.TRANSPARENT;
		
		windowManager.addView(helpView, params);
		windowManager.addView(helpViewM3, params);
		
		// 遍历图层里的所有控件，调整位置及比例
		scaleImageView(helpView, R.id.imageView1);
		scaleImageView(helpView, R.id.imageView2);
		scaleImageView(helpView, R.id.lineView1);
		scaleImageView(helpView, R.id.lineView2);
		scaleImageView(helpView, R.id.lineView3);
		scaleImageView(helpView, R.id.lineView4);
		scaleImageView(helpView, R.id.lineView5);
		scaleImageView(helpView, R.id.lineView6);
		scaleImageView(helpView, R.id.lineView7);
		scaleImageView(helpView, R.id.lineView8);
		scaleImageView(helpView, R.id.lineView9);
		scaleImageView(helpView, R.id.lineView10);
		scaleImageView(helpView, R.id.lineView11);
		scaleImageView(helpView, R.id.lineView12);
		scaleImageView(helpView, R.id.lineView13);
		scaleImageView(helpView, R.id.lineView14);
		scaleImageView(helpView, R.id.lineView15);
		scaleImageView(helpView, R.id.lineView16);
		scaleTextView(helpView, R.id.textView0);
		scaleTextView(helpView, R.id.textView1);
		scaleTextView(helpView, R.id.textView2);
		scaleTextView(helpView, R.id.textView3);
		scaleTextView(helpView, R.id.textView4);
		scaleTextView(helpView, R.id.textView5);
		scaleTextView(helpView, R.id.textView6);
		scaleTextView(helpView, R.id.textView7);
		scaleTextView(helpView, R.id.textView8);
		scaleTextView(helpView, R.id.textView9);
		scaleTextView(helpView, R.id.textView10);
		scaleTextView(helpView, R.id.textView11);
		scaleTextView(helpView, R.id.textView12);
		scaleTextView(helpView, R.id.textView13);
		scaleTextView(helpView, R.id.textView14);
		scaleTextView(helpView, R.id.textView15);
		scaleTextView(helpView, R.id.textView16);
		// The version label gets 20 × uiScale here, but its size is set again to 14 × uiScale
		// below, so that step must come after this one.
		scaleTextView(helpView, R.id.textViewVersion);
		scaleTextView(helpView, R.id.textViewName);
		
		scaleImageView(helpViewM3, R.id.imageView1);
		scaleImageView(helpViewM3, R.id.imageView2);
		scaleImageView(helpViewM3, R.id.lineView1);
		scaleImageView(helpViewM3, R.id.lineView2);
		scaleImageView(helpViewM3, R.id.lineView3);
		scaleImageView(helpViewM3, R.id.lineView4);
		scaleImageView(helpViewM3, R.id.lineView5);
		scaleImageView(helpViewM3, R.id.lineView6);
		scaleImageView(helpViewM3, R.id.lineView7);
		scaleImageView(helpViewM3, R.id.lineView8);
		scaleImageView(helpViewM3, R.id.lineView9);
		scaleTextView(helpViewM3, R.id.textView0);
		scaleTextView(helpViewM3, R.id.textView1);
		scaleTextView(helpViewM3, R.id.textView2);
		scaleTextView(helpViewM3, R.id.textView3);
		scaleTextView(helpViewM3, R.id.textView4);
		scaleTextView(helpViewM3, R.id.textView5);
		scaleTextView(helpViewM3, R.id.textView6);
		scaleTextView(helpViewM3, R.id.textView7);
		scaleTextView(helpViewM3, R.id.textView8);
		scaleTextView(helpViewM3, R.id.textView9);
		scaleTextView(helpViewM3, R.id.textViewVersion);
		scaleTextView(helpViewM3, R.id.textViewName);
		
		// 版本信息
		((TextView)(helpView.findViewById(R.id.textViewVersion))).setText("示例手柄助手 5.4");
		((TextView)(helpView.findViewById(R.id.textViewVersion))).setTextSize(14 * Globals.uiScale);
		((TextView)(helpViewM3.findViewById(R.id.textViewVersion))).setText("示例手柄助手 5.4");
		((TextView)(helpViewM3.findViewById(R.id.textViewVersion))).setTextSize(14 * Globals.uiScale);

		// Both panels start hidden, and only setPanelVisible shows one of them.
		helpView.setVisibility(View.INVISIBLE);
		helpViewM3.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads all twenty icon images from keyPicPaths and shows the de_help picture only for
	 * DeviceType.DE (every other value gets x9_help). It then posts message 0 to
	 * FloatingWindow.instance.keyHintHandler, so the floating window must already exist.
	 */
	public void setModeImage(int mode)
	{
		// 加载每个小图标
		for (int i = 0; i < 20; i++)
		{
			Globals.loadImage(context.getResources(), keyPics[i], Globals.keyPicPaths[i]);
		}
		
		// 更换框中的手柄图片
		if (mode == DeviceType.DE)
			((ImageView) helpView.findViewById(R.id.imageView2)).setImageResource(R.drawable.de_help);
		else
			((ImageView) helpView.findViewById(R.id.imageView2)).setImageResource(R.drawable.x9_help);
		
		FloatingWindow.instance.keyHintHandler.sendEmptyMessage(0);
	}

	/**
	 * Indices 1-16 map to lineView1-16 on the standard panel; 0, 17 and any other value fall to
	 * default and change nothing. status is a View visibility constant.
	 */
	public void setLineVisibility(int index, int status)
	{
		// 设置线的状态
		switch (index)
		{
		case 1:
			helpView.findViewById(R.id.lineView1).setVisibility(status);
			break;
		case 2:
			helpView.findViewById(R.id.lineView2).setVisibility(status);
			break;
		case 3:
			helpView.findViewById(R.id.lineView3).setVisibility(status);
			break;
		case 4:
			helpView.findViewById(R.id.lineView4).setVisibility(status);
			break;
		case 5:
			helpView.findViewById(R.id.lineView5).setVisibility(status);
			break;
		case 6:
			helpView.findViewById(R.id.lineView6).setVisibility(status);
			break;
		case 7:
			helpView.findViewById(R.id.lineView7).setVisibility(status);
			break;
		case 8:
			helpView.findViewById(R.id.lineView8).setVisibility(status);
			break;
		case 9:
			helpView.findViewById(R.id.lineView9).setVisibility(status);
			break;
		case 10:
			helpView.findViewById(R.id.lineView10).setVisibility(status);
			break;
		case 11:
			helpView.findViewById(R.id.lineView11).setVisibility(status);
			break;
		case 12:
			helpView.findViewById(R.id.lineView12).setVisibility(status);
			break;
		case 13:
			helpView.findViewById(R.id.lineView13).setVisibility(status);
			break;
		case 14:
			helpView.findViewById(R.id.lineView14).setVisibility(status);
			break;
		case 15:
			helpView.findViewById(R.id.lineView15).setVisibility(status);
			break;
		case 16:
			helpView.findViewById(R.id.lineView16).setVisibility(status);
			break;
		default:
			break;
		}
	}

	/**
	 * Indices 0-16 map to textView0-16 on the standard panel, and any other index is ignored. Slot
	 * 0 is where the layout methods write the config title.
	 */
	public void setLabelText(int index, String text)
	{
		// 设置文字的显示内容
		switch (index)
		{
		case 0:
			((TextView) (helpView.findViewById(R.id.textView0))).setText(text);
			break;
		case 1:
			((TextView) (helpView.findViewById(R.id.textView1))).setText(text);
			break;
		case 2:
			((TextView) (helpView.findViewById(R.id.textView2))).setText(text);
			break;
		case 3:
			((TextView) (helpView.findViewById(R.id.textView3))).setText(text);
			break;
		case 4:
			((TextView) (helpView.findViewById(R.id.textView4))).setText(text);
			break;
		case 5:
			((TextView) (helpView.findViewById(R.id.textView5))).setText(text);
			break;
		case 6:
			((TextView) (helpView.findViewById(R.id.textView6))).setText(text);
			break;
		case 7:
			((TextView) (helpView.findViewById(R.id.textView7))).setText(text);
			break;
		case 8:
			((TextView) (helpView.findViewById(R.id.textView8))).setText(text);
			break;
		case 9:
			((TextView) (helpView.findViewById(R.id.textView9))).setText(text);
			break;
		case 10:
			((TextView) (helpView.findViewById(R.id.textView10))).setText(text);
			break;
		case 11:
			((TextView) (helpView.findViewById(R.id.textView11))).setText(text);
			break;
		case 12:
			((TextView) (helpView.findViewById(R.id.textView12))).setText(text);
			break;
		case 13:
			((TextView) (helpView.findViewById(R.id.textView13))).setText(text);
			break;
		case 14:
			((TextView) (helpView.findViewById(R.id.textView14))).setText(text);
			break;
		case 15:
			((TextView) (helpView.findViewById(R.id.textView15))).setText(text);
			break;
		case 16:
			((TextView) (helpView.findViewById(R.id.textView16))).setText(text);
			break;
		default:
			break;
		}
	}

	/**
	 * Scales the four margins by uiScale and sets the text size to 20 × uiScale; only textView0
	 * also has its width scaled. The results are truncated, e.g. a 15 px margin at uiScale 1.5
	 * becomes 22. Each call scales the current values, so calling it twice on one view scales it
	 * twice.
	 */
	public void scaleTextView(View panel, int id)
	{
		// 获得文字控件
		TextView textView = panel.findViewById(id);
		
		// 获得文字控件的布局
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		
		// 调整布局中的各种参数
		if (id == R.id.textView0)
		{
			layoutParams.width = (int) (layoutParams.width * Globals.uiScale);
		}
		
		// 横向坐标
		layoutParams.leftMargin = (int) (layoutParams.leftMargin * Globals.uiScale);
		layoutParams.rightMargin = (int) (layoutParams.rightMargin * Globals.uiScale);
		
		// 纵向坐标
		layoutParams.topMargin = (int) (layoutParams.topMargin * Globals.uiScale);
		layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * Globals.uiScale);
		
		// 文字大小
		textView.setTextSize(20.0f * Globals.uiScale);
	}

	/**
	 * Hiding always hides both panels. Showing reveals only the panel for the current mode and
	 * leaves the other as it is; if no mode check is true, nothing is shown.
	 */
	public void setPanelVisible(boolean visible)
	{
		if (!visible)
		{
			helpViewM3.setVisibility(View.INVISIBLE);
			helpView.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (Globals.isM3Mode())
				helpViewM3.setVisibility(View.VISIBLE);
			else if (Globals.isStandardMode() || Globals.isExtendedMode())
				helpView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * keyPics[i] and keyMovers[i] always belong to the same key slot. Each icon starts with a
	 * placeholder image and stays invisible until a layout method shows it.
	 */
	public void createKeyViews()
	{
		for (int i = 0; i < 20; i++)
		{
			// 创建控制器
			keyMovers[i] = new FloatPositioner();
			
			// 创建控件
			keyPics[i] = new ImageView(context);
			
			// 设定控件的布局参数
			keyMovers[i].attach(context, keyPics[i]);
			
			// 加载小图标
			Globals.loadImage(context.getResources(), keyPics[i], "KeyPic/na.png");
			
			// 目前先隐藏，有用的时候再显示
			keyPics[i].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Indices 1-9 only; resetHelp passes 10-16 as well, and those fall to default without effect.
	 */
	public void setM3LineVisibility(int index, int status)
	{
		// 设置线的状态
		switch (index)
		{
		case 1:
			helpViewM3.findViewById(R.id.lineView1).setVisibility(status);
			break;
		case 2:
			helpViewM3.findViewById(R.id.lineView2).setVisibility(status);
			break;
		case 3:
			helpViewM3.findViewById(R.id.lineView3).setVisibility(status);
			break;
		case 4:
			helpViewM3.findViewById(R.id.lineView4).setVisibility(status);
			break;
		case 5:
			helpViewM3.findViewById(R.id.lineView5).setVisibility(status);
			break;
		case 6:
			helpViewM3.findViewById(R.id.lineView6).setVisibility(status);
			break;
		case 7:
			helpViewM3.findViewById(R.id.lineView7).setVisibility(status);
			break;
		case 8:
			helpViewM3.findViewById(R.id.lineView8).setVisibility(status);
			break;
		case 9:
			helpViewM3.findViewById(R.id.lineView9).setVisibility(status);
			break;
		default:
			break;
		}
	}

	/**
	 * Indices 0-9 map to the M3 panel's labels; higher indices are ignored.
	 */
	public void setM3LabelText(int index, String text)
	{
		// 设置文字的显示内容
		switch (index)
		{
		case 0:
			((TextView) (helpViewM3.findViewById(R.id.textView0))).setText(text);
			break;
		case 1:
			((TextView) (helpViewM3.findViewById(R.id.textView1))).setText(text);
			break;
		case 2:
			((TextView) (helpViewM3.findViewById(R.id.textView2))).setText(text);
			break;
		case 3:
			((TextView) (helpViewM3.findViewById(R.id.textView3))).setText(text);
			break;
		case 4:
			((TextView) (helpViewM3.findViewById(R.id.textView4))).setText(text);
			break;
		case 5:
			((TextView) (helpViewM3.findViewById(R.id.textView5))).setText(text);
			break;
		case 6:
			((TextView) (helpViewM3.findViewById(R.id.textView6))).setText(text);
			break;
		case 7:
			((TextView) (helpViewM3.findViewById(R.id.textView7))).setText(text);
			break;
		case 8:
			((TextView) (helpViewM3.findViewById(R.id.textView8))).setText(text);
			break;
		case 9:
			((TextView) (helpViewM3.findViewById(R.id.textView9))).setText(text);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scales width, height and the four margins by uiScale, truncating each result, e.g. a 40 px
	 * width at uiScale 0.75 becomes 30.
	 */
	public void scaleImageView(View panel, int id)
	{
		// 获得图像控件
		ImageView imageView = panel.findViewById(id);
		
		// 获得图像控件的布局
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		// 调整布局中的各种参数
		layoutParams.width = (int) (layoutParams.width * Globals.uiScale);
		layoutParams.height = (int) (layoutParams.height * Globals.uiScale);
		
		// 横向坐标
		layoutParams.leftMargin = (int) (layoutParams.leftMargin * Globals.uiScale);
		layoutParams.rightMargin = (int) (layoutParams.rightMargin * Globals.uiScale);
		
		// 纵向坐标
		layoutParams.topMargin = (int) (layoutParams.topMargin * Globals.uiScale);
		layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * Globals.uiScale);
	}
	
	/**
	 * Places icons and labels for mappings in the M3 group. With showIcons false, icons are moved but
	 * keep their current visibility, so after resetHelp they stay hidden. The title is written
	 * last and replaces any key label mapped to index 0. ConfigInfo.provider must not be null.
	 */
	public void layoutM3Keys(boolean showIcons)
	{
		// Mappings are visited in list order, so when two mappings share an icon slot or a label
		// index, the later one decides the position or text.
		for (int i = 0; i < KeyConfig.current.mappings.size(); i++)
		{
			KeyMapping item = KeyConfig.current.mappings.get(i);
			
			if (item.group == KeyGroup.M3)
			{
				// 去掉高位标志，只保留按键序号
				int id = item.code & 0x3f;
				
				// After the code is masked to its low six bits (0-63), only ids 0-14 have an M3
				// icon slot; higher ids are skipped entirely, label included.
				if (id >= 15)
					continue;
				
				// 只显示这几类按键的图标
				if (item.type == 1 || item.type == 21 || (item.type >= 11 && item.type <= 14))
				{
					// 调整坐标到正确的位置
					int posX = (int) (item.x * Globals.screenWidth) + (int) (Globals.m3KeyOffsetX[id] * Globals.pixelScale);
					// Position = normalized coordinate × screen size + a per-key offset ×
					// pixelScale, e.g. x 0.5 on a 1920-wide screen with offset 10 at scale 1.0
					// gives 970.
					int posY = (int) (item.y * Globals.screenHeight) + (int) (Globals.m3KeyOffsetY[id] * Globals.pixelScale);
					
					// 让控制器去控制
					keyMovers[id].moveTo(posX, posY);
					
					if (showIcons)
						keyPics[id].setVisibility(View.VISIBLE);
				}
				
				// 类型15的按键使用第0个图标
				if (item.type == 15)
				{
					// 调整坐标到正确的位置
					int posX = (int) (item.x * Globals.screenWidth) + (int) (Globals.m3KeyOffsetX[0] * Globals.pixelScale);
					// A type 15 mapping moves icon 0, so it competes with the mapping whose id is
					// 0 for that one slot.
					int posY = (int) (item.y * Globals.screenHeight) + (int) (Globals.m3KeyOffsetY[0] * Globals.pixelScale);
					
					// 让控制器去控制
					keyMovers[0].moveTo(posX, posY);
					
					if (showIcons)
						keyPics[0].setVisibility(View.VISIBLE);
				}
				
				// 获得需要显示的文字内容
				if (item.label != null)
				{
					// Ids past the end of m3LabelIndexMap, or ids whose entry is negative, get no
					// label or line.
					int labelIndex = id < Globals.m3LabelIndexMap.length ? Globals.m3LabelIndexMap[id] : -1;
					
					// 设置文字
					if (labelIndex >= 0)
					{
						// Label n and lineView n are paired by the same index. An index of 0 has
						// no line, so the line call does nothing.
						setM3LabelText(labelIndex, item.label);
						setM3LineVisibility(labelIndex, View.VISIBLE);
					}
				}
			}
		}
		
		// 显示额外的指示图标
		if (IndicatorState.shown)
		{
			// 调整坐标到正确的位置
			int posX = IndicatorState.x;
			// The indicator icon sits 50 scaled pixels above the indicator point and is shown even
			// when showIcons is false.
			int posY = (int) (IndicatorState.y - 50 * Globals.pixelScale);
			
			// 让控制器去控制
			keyMovers[14].moveTo(posX, posY);
			
			// 显示出来
			keyPics[14].setVisibility(View.VISIBLE);
		}

		// 显示配置名
		setM3LabelText(0, ConfigInfo.title);
		
		// 显示提供者
		if (ConfigInfo.provider.equals(""))
			((TextView) (helpViewM3.findViewById(R.id.textViewName))).setText("");
		else
			((TextView) (helpViewM3.findViewById(R.id.textViewName))).setText("配置提供者：" + ConfigInfo.provider);
	}
	
	/**
	 * 重新加载按键图标
	 */
	public void reloadKeyPics()
	{
		// 加载每个小图标
		for (int i = 0; i < 15; i++)
		{
			// Only the fifteen M3 slots are reloaded; icons 15-19 keep whatever image they had.
			Globals.loadImage(context.getResources(), keyPics[i], Globals.m3KeyPicPaths[i]);
		}
		
		FloatingWindow.instance.keyHintHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Both panels are cleared whatever the mode, and only then is the current mode laid out. The
	 * loops run past each setter's range (lines to 16, labels to 17); out-of-range indices are
	 * ignored. Label 0 is not cleared here but is overwritten with the title by whichever layout
	 * method runs.
	 */
	public void resetHelp(boolean showIcons)
	{
		// 把所有的小图标都隐藏
		for (int i = 0; i < 20; i++)
			keyPics[i].setVisibility(View.INVISIBLE);
		
		// 把所有的线都设置为不可见
		for (int i = 1; i <= 16; i++)
		{
			setLineVisibility(i, View.INVISIBLE);
			setM3LineVisibility(i, View.INVISIBLE);
		}
		
		// 清空所有的文字
		for (int i = 1; i <= 17; i++)
		{
			setLabelText(i, "");
			setM3LabelText(i, "");
		}
		
		// 提供者名清空
		((TextView) (helpView.findViewById(R.id.textViewName))).setText("");
		((TextView) (helpViewM3.findViewById(R.id.textViewName))).setText("");
		
		// If neither mode check is true, everything stays cleared and no layout runs, so label 0
		// keeps its old title.
		if (Globals.isStandardMode() || Globals.isExtendedMode())
			layoutStandardKeys(showIcons);
		else if (Globals.isM3Mode())
			layoutM3Keys(showIcons);
	}

	/**
	 * Same as layoutM3Keys but for the STANDARD group, with ids 0-19 and icon 19 as the
	 * indicator. item.visible gates only the icon; the label is set regardless.
	 * ConfigInfo.provider must not be null.
	 */
	public void layoutStandardKeys(boolean showIcons)
	{
		for (int i = 0; i < KeyConfig.current.mappings.size(); i++)
		{
			KeyMapping item = KeyConfig.current.mappings.get(i);
			
			if (item.group == KeyGroup.STANDARD)
			{
				int id = item.code & 0x3f;
				
				// Standard ids 0-19 cover all twenty icon slots, with slot 19 also used by the
				// indicator below. Ids 20-63 are skipped, label included.
				if (id >= 20)
					continue;
				
				// 先决定显示什么
				if (item.visible)
				{
					// 只显示这几类按键的图标
					if (item.type == 1 || item.type == 21 || item.type == 27 || (item.type >= 11 && item.type <= 14) || item.type == 22 || item.type == 23 || item.type == 28)
					{
						// 调整坐标到正确的位置
						int posX = (int) (item.x * Globals.screenWidth) + (int) (Globals.keyOffsetX[id] * Globals.pixelScale);
						// The same placement rule as the M3 layout, but with keyOffsetX/keyOffsetY
						// and a wider set of types: 1, 11-14, 21-23, 27 and 28.
						int posY = (int) (item.y * Globals.screenHeight) + (int) (Globals.keyOffsetY[id] * Globals.pixelScale);
						
						// 让控制器去控制
						keyMovers[id].moveTo(posX, posY);
						
						if (showIcons)
							keyPics[id].setVisibility(View.VISIBLE);
					}
				}
				
				// 获得需要显示的文字内容
				if (item.label != null)
				{
					// Missing or negative labelIndexMap entries leave the key without a label and
					// line.
					int labelIndex = id < Globals.labelIndexMap.length ? Globals.labelIndexMap[id] : -1;
					
					// 设置文字
					if (labelIndex >= 0)
					{
						setLabelText(labelIndex, item.label);
						setLineVisibility(labelIndex, View.VISIBLE);
					}
				}
			}
		}
		
		// 显示额外的指示图标
		if (IndicatorState.shown)
		{
			// 调整坐标到正确的位置
			int posX = IndicatorState.x;
			int posY = (int) (IndicatorState.y - 50 * Globals.pixelScale);
			
			// 让控制器去控制
			keyMovers[19].moveTo(posX, posY);
			
			// 显示出来
			keyPics[19].setVisibility(View.VISIBLE);
		}
		
		// 显示配置名
		setLabelText(0, ConfigInfo.title);
		
		// 显示提供者
		if (ConfigInfo.provider.equals(""))
			((TextView) (helpView.findViewById(R.id.textViewName))).setText("");
		else
			((TextView) (helpView.findViewById(R.id.textViewName))).setText("配置提供者：" + ConfigInfo.provider);
	}
}
