package cells;

/**
 * The kinds of list cells, each with its view type number.
 */
public enum CellType {
	NONE_CELL(0),
	TEXT_CHECK_CELL(1),
	TEXT_ARROW_CELL(2),
	TEXT_VALUE_CELL(3);

	public final int typeId;

	CellType(int typeId) {
		this.typeId = typeId;
	}

	public int code() {
		return typeId;
	}
}
