/*
 * Shows one page of a ten-page walkthrough: a title, optional instructions and an image, all
 * picked by the page index passed to newInstance. The three resource arrays are parallel, so index
 * n selects the nth entry of each, and the arrays must keep the same length and order.
 */
package com.velvevo.durakgame.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DemoFragment extends Fragment {

	private static final int[] titles = {
		
		R.string.demo_title_1,
		R.string.demo_title_2,
		R.string.demo_title_3,
		R.string.demo_title_4,
		R.string.demo_title_5,
		R.string.demo_title_6,
		R.string.demo_title_7,
		R.string.demo_title_8,
		R.string.demo_title_9,
		R.string.demo_title_10
		
	};
	
	private static final int[] instructions = {
		
		R.string.demo_instructions_1,
		R.string.demo_instructions_2,
		R.string.demo_instructions_3,
		R.string.demo_instructions_4,
		R.string.demo_instructions_5,
		R.string.demo_instructions_6,
		R.string.demo_instructions_7,
		R.string.demo_instructions_8,
		R.string.demo_instructions_9,
		R.string.demo_instructions_10
		
	};
	
	private static final int[] images = {
		
		R.drawable.step_1,
		R.drawable.step_2,
		R.drawable.step_3,
		R.drawable.step_4,
		R.drawable.step_5,
		R.drawable.step_6,
		R.drawable.step_7,
		R.drawable.step_8,
		R.drawable.step_9,
		R.drawable.step_10
		
	};

    public static DemoFragment newInstance(int num) {
    	
        DemoFragment fragment = new DemoFragment();

        Bundle args = new Bundle();
        // The key "num" must match the one read in onCreate.
        args.putInt("num", num);
        fragment.setArguments(args);

        return fragment;
    }

    protected int mNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The page defaults to 0 when no arguments were set. There is no range check, so an index
        // outside 0 to 9 throws ArrayIndexOutOfBoundsException in onCreateView.
        mNum = getArguments() != null ? getArguments().getInt("num") : 0;
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
    	View view = inflater.inflate(R.layout.fragment_demo_page, container, false);
    	
        TextView title = (TextView) view.findViewById(R.id.demo_title);
        TextView mainPart = (TextView) view.findViewById(R.id.demo_instructions_part);
        ImageView image = (ImageView) view.findViewById(R.id.demo_image);
        
        title.setText(titles[mNum]);
        
        // An empty instruction string hides the text view, so only the title and the image take up
        // space.
        if(getString(instructions[mNum]).equals("")) {
        	
        	mainPart.setText("");
        	mainPart.setVisibility(View.GONE);
        	
        } else {
        	
        	mainPart.setText(instructions[mNum]);
        	
        }
        
        ImageLoader.getInstance().displayImage("drawable://" + images[mNum], image,
        		App.getInstance().getStartScreenImageOptions());
        
        return view;
    	
    }
	
}
