package app.ui.filetree;

import app.fb22.AppUtils;
import app.fb22.ReaderDrawables;

import filetree.ScanResult;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;

/**
 * The ExpandableListAdapter for displaying the folder tree for a working directory.
 * Folders are group rows, their files are child rows.
 * Call select to highlight a child row.
 */

public class FileTreeAdapter
extends BaseExpandableListAdapter
{
/* Member Variables. */

	// The parent activity.
	private final Context context;
	// The folder names to display as group rows.
	private String[] groups;
	// The file names to display as child rows.
	private String[][] children;
	// The main folder tree selection group index.
	private static int selectedGroup=-1;
	// The main folder tree selection chlid index.
	private static int selectedChild=-1;
	// The highlighted folder row view.
	private View selectedView;
	// The current expanded folder.
	private int expandedGroup=-1;

/* Screen variables. */
	// The small padding.
	private static int smallPadding=8;
	// The indent of a child row.
	private static int indentWidth=36;
	// The height of a folder tree group row.
	private static int groupRowHeight=50;
	// The height of a folder tree child row.
	private static int childRowHeight=48;
	
/* Graphic Variables. */

	// The main screen drawable size.
	private static Rect drawableBounds;
	// The collapsed folder drawable.
	private static Drawable folderIcon;
	// The expanded folder drawable.
	private static Drawable expandedFolderIcon;
	// The document file drawable.
	private static Drawable fileIcon;
	// The XML file drawable.
	private static Drawable xmlFileIcon;
	
/* Constructor. */

	public FileTreeAdapter(Context context,ScanResult table)
	{
		// context is stored even when null. If context or table is null, groups and children stay
		// null, so both arguments must be non-null before the adapter is queried.
		this.context=context;
		// Is the activity context valid?
		if(context != null && table !=null)
		{
			// Scale the sizes to the screen density.
			float density=context.getResources().
				getDisplayMetrics().density;
			// These sizes are static and rescaled on every construction. For example, density 2.0
			// gives padding 16, indent 72, child row 96 and group row 100 px.
			smallPadding=(int)(8*density);
			indentWidth=(int)(36*density);
			// The icon width is twice the scaled padding, 32 px at density 2.0. The bounds height
			// is 18 times density, 36 px.
			int smallIcon=smallPadding*2;
			childRowHeight=(int)(48*density);
			// The icons and their bounds are static and built only once, so they keep the size
			// from the first adapter even if a later density differs.
			groupRowHeight=(int)(50*density);
			// Set the drawable bounds.
			if(drawableBounds==null) drawableBounds=new Rect(
				0,0,smallIcon,(int)(18*density)
			);
			// Check if a folder drawable exits.
			if(folderIcon==null)
			{
				// Create the folder icon.
				folderIcon=ReaderDrawables.loadDefaultCover(context.getResources());
				// Set the closed folder icon bounds.
				folderIcon.setBounds(drawableBounds);
			}
			// Check if a folder drawable exits.
			if(expandedFolderIcon==null)
			{
				// Create the expanded folder icon.
				expandedFolderIcon=ReaderDrawables.loadRotatedCover(context.getResources());
				// Set the expanded folder icon bounds.
				expandedFolderIcon.setBounds(drawableBounds);
			}
			// Check if a file drawable exits.
			if(fileIcon==null)
			{
				// Create the file icon.
				fileIcon=ReaderDrawables.createPlaceholderFromContext(
					context,0xFF333333,smallIcon
				);
				// Set the unknown file icon bounds.
				fileIcon.setBounds(drawableBounds);
			}
			// Check if an XML file drawable exits.
			if(xmlFileIcon==null)
			{
				// Create the XML file icon.
				xmlFileIcon=ReaderDrawables.createPlaceholderFromContext(
					context,
					ReaderDrawables.successColor,
					smallIcon
				);
				// Set the XML file icon bounds.
				xmlFileIcon.setBounds(drawableBounds);
			}
			// Set the folder path list.
			groups=table.getFolderPaths();
			// Set the folder file list.
			children=table.getFolderFiles();
		}
	}

/* Public methods. */

	/** Highlight the only selected view.
	 * @param newSelectedView the row view to highlight
	 * @param newSelectedGroup the group position
	 * @param newSelectedChild the child position */
	public void select(View newSelectedView, int newSelectedGroup,int newSelectedChild)
	{
		// Remove the selection from the old selected view.
		clearSelection();
		// Set the new selected group.
		selectedGroup=newSelectedGroup;
		// Set the new selected child.
		selectedChild=newSelectedChild;
		// Highlight the new selected view.
		newSelectedView.setBackgroundColor(ReaderDrawables.overlayColor);
		// Set the new selected view.
		selectedView=newSelectedView;
	}

	/** Check if matches the ellipsis entity.
	 * @param path the folder path
	 * @see createGroupView() */
	public static boolean isEllipsis(String path)
	{
		// This is an exact match against the literal entity text, not the decoded character.
		return getEllipsis().equals(path);
	}

	/** Get the ellipsis entity.
	  * @see createGroupView() */
	public static String getEllipsis()
	{
		// Group paths must hold exactly this raw entity text to be shown as the hidden header.
		return "&#8230;";
	}

	/** Create a bold HTML string.
	  * @param path the text to bold
	  * @see createGroupView() */
	public static Spanned formatBold(String path)
	{
		return AppUtils.fromHtml("<b>"+path+"</b>");
	}

	/** Create the bold ellipsis entity. */
	public static Spanned formatBoldEllipsis()
	{
		return AppUtils.fromHtml("<b>&#8230;</b>");
	}

	/** Get the file icon based on the file type. */
	private Drawable iconFor(String path)
	{
		// What is the document type?
		if(!path.contains(".xml")
			&& !path.contains(".htm")
			&& !path.contains(".XML")
			&& !path.contains(".HTM"))
		{
			// This is a case-sensitive substring match on four spellings. "a.xml.bak" and
			// "page.html" get the XML icon; "a.Xml" gets the plain file icon.
			return fileIcon;
		}
		return xmlFileIcon;
	}

	/** Create an empty group view for the ellipsis header.
	  * @see createGroupView() */
	private TextView createHiddenView()
	{
		// Create the layout parameters for the group view.
		AbsListView.LayoutParams param=new
		AbsListView.LayoutParams(
			1,
			1
		);
		// Create a hidden text view for the group header.
		TextView view=new TextView(context);
		// Set the view parameters.
		view.setLayoutParams(param);
		// At 1 by 1 px the header is practically invisible, but the list still has a view for the
		// group.
		return view;
	}

	/** Create a hidden, expanded ellipsis group or a folder
	 * group header.
	 * @see getGroupView()
	 */
	private View createGroupView(
		ViewGroup parent,
		String path,
		int groupPosition,
		boolean isExpanded
	)
	{
		// Is the group a header?
		if(parent != null && isEllipsis(path))
		{
			// Expand the ellipsis header after creating the group view.
			((ExpandableListView)parent).expandGroup(groupPosition);
			// Only the ellipsis group is expanded here, and only the last one drawn is remembered.
			// With a null parent, an ellipsis path falls through to a visible label.
			this.expandedGroup=groupPosition;
			return createHiddenView();
		}
		else
		{
			// Return a formatted folder view.
			return createGroupLabel(path,isExpanded);
		}
	}

	/** Create a folder group header.
	 * @see createGroupView() */
	private TextView createGroupLabel(String path,boolean isExpanded)
	{
		// Create the layout parameters for the group view.
		AbsListView.LayoutParams param=new
		AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT,
			groupRowHeight
		);
		// Create a text view for the group header.
		TextView view=new TextView(context);
		// Set the view parameters.
		view.setLayoutParams(param);
		// Set the view alignment.
		view.setGravity(Gravity.CENTER_VERTICAL);
		// Set the view padding.
		view.setPadding(smallPadding,0,smallPadding,0);
		// Set the view display style.
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		// Set the view text size.
		view.setTextSize(18);
		// Set the view text colour.
		view.setTextColor(ReaderDrawables.blackColor);
		// Is the header a folder path?
		if(isEllipsis(path)==false)
		{
			// Use the folder name.
			path=new File(path).getName();
		}
		// Display a folder icon next to the text.
		view.setCompoundDrawables(
			isExpanded?expandedFolderIcon:folderIcon,null,null,null
		);
		// Set the folder icon padding.
		view.setCompoundDrawablePadding(smallPadding);
		// Set the view text.
		view.setText(formatBold(path));
		return view;
	}

	/** Check if the group is the expanded ellipsis group.
	  * @param group the current folder position */
	private boolean isExpandedGroup(int group)
	{
		// Children of this group get the short padding instead of the indent; see createFileView.
		return expandedGroup==group;
	}

	/** Check if the current child element is selected. */
	private boolean isSelectedChild(int group,int child)
	{
		// The selection indexes are static, so a new adapter instance still highlights the same
		// positions.
		return selectedGroup==group
			&& selectedChild==child;
	}

	/** Create a file or folder child view.
	 * @see getChildView()
	 */
	private TextView createFileView(
		File file, 
		boolean noIndent,
		boolean highlightRow
	)
	{
		// Create the layout parameters for the child view.
		AbsListView.LayoutParams param=new
		AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT,
			childRowHeight
		);
		// Create a text view for the child row.
		TextView view=new TextView(context);
		// Set the view parameters.
		view.setLayoutParams(param);
		// Set the view alignment.
		view.setGravity(Gravity.CENTER_VERTICAL);
		// Children of the ellipsis group are not indented.
		if(noIndent)
		{
			// Set the view padding.
			view.setPadding(smallPadding,0,smallPadding,0);
		}
		else
		{
			// Indent the view padding.
			view.setPadding(indentWidth,0,smallPadding,0);
		}
		// Set the view display style.
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		// Set the view text size.
		view.setTextSize(18);
		// Set the view text colour.
		view.setTextColor(ReaderDrawables.blackColor);
		// Set the view text.
		String fileName=file.getName();
		// A child that is a folder gets the closed folder icon and bold text; a file gets an icon
		// chosen by its name.
		if(file.isDirectory())
		{
			// Hightlight the folder.
			view.setCompoundDrawables(folderIcon,null,null,null);
			view.setText(formatBold(fileName));
		}
		else
		{
			// Use the file type as the drawable.
			view.setCompoundDrawables(iconFor(fileName),null,null,null);
			view.setText(fileName);
		}
		view.setCompoundDrawablePadding(smallPadding);
		// The highlight is decided when the row is built, because getChildView always builds a new
		// view. select() colours only the view it is given.
		if(highlightRow) view.setBackgroundColor(
			ReaderDrawables.overlayColor);
		return view;
	}

	@Override
	public Object getChild(int group,int child)
	{
		return children[group][child];
	}

	@Override
	public long getChildId(int group,int child)
	{
		return child;
	}

	@Override
	public View getChildView(
		int group,int child,
		boolean isLastChild,
		View convertView,ViewGroup parent
	)
	{
		// A new view is built on every call, and convertView is not reused.
		return createFileView(
			new File(getChild(group,child).toString()),
			isExpandedGroup(group),
			isSelectedChild(group,child)
		);
	}

	@Override
	public int getChildrenCount(int group)
	{
		return children[group].length;
	}

	@Override
	public Object getGroup(int group)
	{
		return groups[group];
	}

	@Override
	public int getGroupCount()
	{
		return groups.length;
	}

	@Override
	public long getGroupId(int group)
	{
		return group;
	}

	@Override
	public View getGroupView(
		int group,
		boolean isExpanded,
		View convertView, 
		ViewGroup parent
	)
	{
		return createGroupView(
			parent,getGroup(group).toString(),group,isExpanded
		);
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they stay stable only while groups and children are not
		// replaced.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition,int childPosition)
	{
		return true;
	}

/* Private methods. */

	/** Deselect the old selected view.
	  * @see select() */
	private void clearSelection()
	{
		// Deselect the old selected row.
		if(selectedView != null)
		{
			// Deselect the old selected view.
			selectedView.setBackgroundColor(ReaderDrawables.transparentColor);
		}
	}

}
