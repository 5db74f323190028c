/*
 * Fills a list with one row for each entry of the parsed blog answer's posts array and opens a
 * detail screen for the tapped post. getView reuses the row layout, turns the HTML title and
 * excerpt into plain text, formats the date and asks the adapter's ImageLoader for a rounded
 * thumbnail. The thumbnail comes from the post's own field, or else from its first attachment.
 * getCount counts a missing answer or a missing posts array as zero rows, so getItem and getView
 * are never asked for a position in a null array.
 */
package com.tortenix.optimusmobile.presenter.custom;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.optimusmobile.BlogDetail;
import com.tortenix.optimusmobile.model.JsonStructureBlogItemAdapter;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.rammp.mrmikes.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <pre>
 * Shows one row per blog post: its thumbnail, title, date and excerpt. Tapping a
 * row opens BlogDetail with the post's HTML content, address, title and excerpt.
 * </pre>
 */
public class BlogItemAdapter extends BaseAdapter {

	/**
	 * Form of the post dates in the blog answer, e.g. "2013-05-01 10:20:30".
	 */
	private static final String BLOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	Activity activity;
	JsonStructureBlogItemAdapter blogData;
	/**
	 * One loader per adapter is cheap, because ImageLoader keeps its caches and worker threads in
	 * static fields.
	 */
	private ImageLoader imageLoader;

	/**
	 * @param argActivity the hosting activity, which also starts BlogDetail
	 * @param argBlogData the parsed blog answer; its posts are the rows
	 */
	public BlogItemAdapter(Activity argActivity, JsonStructureBlogItemAdapter argBlogData) {
		activity = argActivity;
		blogData = argBlogData;
		imageLoader = new ImageLoader(activity);
	}

	/**
	 * An answer without posts gives an empty list.
	 */
	@Override
	public int getCount() {
		if (blogData == null || blogData.posts == null) {
			return 0;
		}
		return blogData.posts.length;
	}

	@Override
	public Object getItem(int position) {
		// No null check is needed here: the list only asks for positions below getCount, which is
		// zero when posts is null.
		return blogData.posts[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the adapter does not claim stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout params of the XML root are not applied
			// here.
			convertView = inflater.inflate(R.layout.blog_list_item, null);
		}

		// Final, so the click listener below captures this row's post.
		final JsonStructureBlogItemAdapter.Posts post = blogData.posts[position];

		// Titles and excerpts come as HTML (entities, paragraphs); the rows and the shares use
		// their plain text.
		final String title = plainText(post.getTitle());
		final String excerpt = plainText(post.getExcerpt());

		TextView textViewTitle = (TextView) convertView.findViewById(R.id.blogTextViewTitle);
		textViewTitle.setText(title);

		TextView textViewDate = (TextView) convertView.findViewById(R.id.blogTextViewDate);
		textViewDate.setText(displayDate(post.getDate()));

		TextView textViewExcerpt = (TextView) convertView.findViewById(R.id.blogTextViewExcerpt);
		textViewExcerpt.setText(excerpt);

		// Called for every row, also without a picture: the loader then shows its placeholder
		// and forgets any download still running for the recycled view.
		ImageView imageView = (ImageView) convertView.findViewById(R.id.blogImageViewThumbnail);
		imageLoader.displayRoundedCornersImage(thumbnailOf(post), imageView, ImageView.ScaleType.CENTER_CROP, true);

		// Set on every call, so that a recycled row opens the post now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen gets the raw HTML content but the plain-text title and excerpt
				// built above.
				activity.startActivity(BlogDetail.newInstance(activity, post.getContent(),
						post.getUrl(), title, excerpt));
			}
		});

		return convertView;
	}

	/**
	 * The post's thumbnail, else the address of its first attachment, else null.
	 */
	private String thumbnailOf(JsonStructureBlogItemAdapter.Posts post) {
		// An empty thumbnail string counts as missing, just like null.
		String url = post.getThumbnail();
		if ((url == null || url.length() == 0) && post.getAttachments() != null
				&& post.getAttachments().length > 0 && post.getAttachments()[0] != null) {
			url = post.getAttachments()[0].getUrl();
		}
		// When both sources are missing, null reaches ImageLoader, which then shows
		// image_not_available.
		return url;
	}

	/**
	 * The post date in the device's medium date form, e.g. "May 1, 2013"; a date in another form
	 * is shown as it came, and a missing one as "".
	 */
	private static String displayDate(String date) {
		if (date == null) {
			return "";
		}
		try {
			// Parsing uses Locale.US whatever the device language; only the output follows the
			// default locale. A new SimpleDateFormat is made on each call, so no parser instance
			// is shared.
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(
					new SimpleDateFormat(BLOG_DATE_FORMAT, Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	private static String plainText(String html) {
		if (html == null) {
			return null;
		}
		// Html.fromHtml decodes entities and turns paragraphs into line breaks, and trim drops the
		// blank lines this leaves at the ends; e.g. "<p>Hi &amp; bye</p>" gives "Hi & bye".
		return Html.fromHtml(html).toString().trim();
	}
}
