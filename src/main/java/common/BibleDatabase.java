/*
 * Gives DBAdapter a second set of method names. The constructor passes the Context up. Every
 * method passes its arguments on unchanged and returns the DBAdapter result as it is. Some pairs
 * of names reach the same DBAdapter call, so they always return the same thing for the same
 * arguments.
 */
package common;

import android.content.Context;
import android.database.Cursor;

import tw.org.miroria.android.lifestudy.DBAdapter;

/**
 * The book database under the names the lifestudydrm screens call; each method hands on to the
 * DBAdapter method that does the same work. There a "chapter" is a book and a "page" is one of
 * its chapters.
 */
public class BibleDatabase extends DBAdapter {

	public BibleDatabase(Context ctx) {
		super(ctx);
	}

	public Cursor getBooks(String language) {
		return getBook(language);
	}

	/**
	 * getBookRecord and getBookInfo(long) both call getBookDetial(id), so the two names are
	 * interchangeable.
	 */
	public String[] getBookRecord(long id) {
		return getBookDetial(id);
	}

	public String[] getBookInfo(long id) {
		return getBookDetial(id);
	}

	public String[] getBookInfo(String language, int book) {
		return getBookDetial(language, book);
	}

	/**
	 * getChapterInfo and getBookInfo(String, int) make the same getBookDetial call, so a chapter's
	 * info here is the book's record.
	 */
	public String[] getChapterInfo(String language, int book) {
		return getBookDetial(language, book);
	}

	public String[] getContentInfo(long id) {
		return getOutlineDetial(id);
	}

	public Cursor getOutlines(String language, int book) {
		return getOutline(language, book);
	}

	public Cursor getOutlines(String language, int book, int chapter) {
		return getOutline2(language, book, chapter);
	}

	/**
	 * getChapterCount and getPageCount both return getLastChapter, so they always agree.
	 */
	public int getChapterCount(String language, int book) {
		return getLastChapter(language, book);
	}

	public int getPageCount(String language, int book) {
		return getLastChapter(language, book);
	}

	public int getSectionCount(String language, int book, int chapter) {
		return getLastSection(language, book, chapter);
	}

	/**
	 * Without a section this uses the three-argument getContentID. The overload below adds the
	 * section.
	 */
	public long getRecordId(String language, int book, int chapter) {
		return getContentID(language, book, chapter);
	}

	public long getRecordId(String language, int book, int chapter, int section) {
		return getContentID(language, book, chapter, section);
	}

	/**
	 * showOutline is only passed through; any effect it has on the returned position comes from
	 * getContentPostion.
	 */
	public int getListIndex(String language, long id, int book, int chapter, int section, boolean showOutline) {
		return getContentPostion(language, id, book, chapter, section, showOutline);
	}

	public int getSectionPosition(String language, int book, int chapter, int section) {
		return getContentPostion2(language, book, chapter, section);
	}

	public Cursor search(String language, String words) {
		return getSearch(language, words);
	}

	public Cursor getBookmarks(String language) {
		return getBookMark(language);
	}

	public Cursor getBookmarks(String language, int book, int chapter) {
		return getBookMark2(language, book, chapter);
	}

	public void addBookmark(long id, String language, int book, int chapter, int section, String flag, String content) {
		addBookMark(id, language, book, chapter, section, flag, content);
	}

	public void deleteBookmark(long id) {
		delBookMark(id);
	}
}
