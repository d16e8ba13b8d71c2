/*
 * Cells are grid units parsed from XML elements. createFromXml reads the element's class attribute
 * and hands the element to the matching subclass constructor, which then reads its own attributes.
 * Each cell records how many columns it spans. It builds its CellView on the first getView call
 * and returns that same view afterwards.
 */
package com.quarano.logic.cells;

import android.content.Context;

import com.quarano.U;
import com.quarano.gui.cells.CellView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class Cell {

	/**
	 * Width in grid columns, e.g. fixed at 4 for property cells and 6 for spinner cells, or read
	 * from the columns attribute by the other subclasses.
	 */
	public final float columns;
	/**
	 * Held strongly, so a cell keeps the first view it built for as long as the cell itself lives.
	 */
	private CellView view = null;

	public Cell(float columns) {
		this.columns = columns;
	}

	public CellView getView(Context ctx) {
		if(view == null) {
			view = createView(ctx);
		}
		return view;
	}

	// --------------------------------------
	// ---------- CONSTRUCTORS --------------
	// --------------------------------------
	public static Cell createFromXml(Element n) {
		return CellsFactory.create(n);
	}

	/**
	 * Builds one cell per child node of n, in document order. Every child must be an Element whose
	 * class attribute is registered, because each node is cast and dispatched without any check.
	 */
	public static List<Cell> createListFromXml(Element n) {
		NodeList nl = n.getChildNodes();
		Cell c[] = new Cell[nl.getLength()];
		for(int i = 0; i < c.length; ++i)
			c[i] = createFromXml((Element) nl.item(i));
		return Arrays.asList(c);
	}

	protected abstract CellView createView(Context ctx);

	// Maps the "class" attribute of an element to the cell type that parses it
	private static class CellsFactory {
		private static interface CellCreator {
			public Cell create(Element n);
		}

		private static final Map<String, CellCreator> cells = new HashMap<String, CellCreator>();

		static {
			cells.put("FeaturedCell", new CellCreator() {
				@Override
				public Cell create(Element n) {
					return new FeaturedCell(n);
				}
			});
			cells.put("ItemCell", new CellCreator() {
				@Override
				public Cell create(Element n) {
					return new ItemCell(n);
				}
			});
			cells.put("SpinnerCell", new CellCreator() {
				@Override
				public Cell create(Element n) {
					return new SpinnerCell(n);
				}
			});
			cells.put("TagCell", new CellCreator() {
				@Override
				public Cell create(Element n) {
					return new TagCell(n);
				}
			});
			cells.put("UserCell", new CellCreator() {
				@Override
				public Cell create(Element n) {
					return new UserCell(n);
				}
			});
		}

		public static Cell create(Element n) {
			// The class attribute must equal one of the five keys registered above, matched
			// case-sensitively, or the map lookup finds no creator.
			return cells.get(n.getAttribute("class")).create(n);
		}
	}

	private static final File optimizedDexOutputPath = U.getContext().getDir("outdex", Context.MODE_PRIVATE); 
	private static final File dexInternalStoragePath = new File(U.getContext().getDir("dex", Context.MODE_PRIVATE),
															   "classes.dex");
}
