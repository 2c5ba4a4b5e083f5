package itm.nr.search;

import itm.nr.catalog.NRIndex;
import itm.nr.util.ServerProperties;

import java.io.File;
import java.io.IOException;

/**
 * Searches an index made of a master database plus an optional update database. The update data is
 * named by the update version suffix, and its hits come before the master hits.
 */
public class DBSearcher {
	private int searcherID_;
	private String dbName_;
	private String updateDbName_;
	private String stopWordsFile_;
	private String updateStopWordsFile_;
	private String updateVersion_;
	private boolean updatePresent_;

	public DBSearcher(int id, NRIndex nri) throws IOException {
		searcherID_ = id;
		nri_ = nri;
		dbName_ = nri.getPath() + File.separator + "index";

		stopWordsFile_ = nri.getPath() + File.separator + "StopWord";

		updateVersion_ = nri.getUpdateVersion();
		// A version below 2 means there is no update. A version string that is not numeric makes
		// parseInt throw NumberFormatException.
		if (Integer.parseInt(updateVersion_) < 2) // updates are 2 or greater
			updatePresent_ = false;
		else
		{
			updatePresent_ = true;
			// Update files are the master names with the version appended; for example, version 3
			// gives "index3" and "StopWord3".
			updateDbName_ = dbName_ + updateVersion_;
			updateStopWordsFile_ = stopWordsFile_ + updateVersion_;
		}

		searcherMaster_ = new Searcher(searcherID_, stopWordsFile_, dbName_);
		if (updatePresent_)
			searcherUpdate_ = new Searcher(searcherID_, updateStopWordsFile_,
					updateDbName_);
	}

	public int getID() {
		return searcherID_;
	}

	private void verifyUpdateVersion() throws IOException {
		String currentUpdateVersion = nri_.getUpdateVersion();
		// The version is read again on every request, so a new update is picked up without
		// rebuilding this searcher. The update searcher is replaced or dropped when the version
		// changes.
		if (!updateVersion_.equals(currentUpdateVersion)) {
			updateVersion_ = currentUpdateVersion;
			if (Integer.parseInt(updateVersion_) < 2)
				updatePresent_ = false;
			else {
				updatePresent_ = true;
				updateDbName_ = dbName_ + updateVersion_;
				updateStopWordsFile_ = stopWordsFile_ + updateVersion_;
			}
			if (updatePresent_) {
				searcherUpdate_ = new Searcher(searcherID_,
						updateStopWordsFile_, updateDbName_);
			} else {
				searcherUpdate_ = null;
			}

		}
	}

	protected void processRequest(NRSPParser nrsp, GenericResult gr)
			throws IOException {

		verifyUpdateVersion();

		String method = nrsp.getMethod();

		if (method.equals("FIND") || method.equals("FUZZY")) {
			if (nrsp.isNoSort())
				processFINDNoSort(nrsp, (FINDResult) gr);
			else
				processFINDSort(nrsp, (FINDResult) gr);

		} else if (method.equals("LIST"))
			searcherMaster_.processLISTRequest(nrsp, (LISTResult) gr);
		else if (method.equals("COUNT"))
			searcherMaster_.processCOUNTRequest(nrsp, (COUNTResult) gr);

		// Both searchers are closed after every request, whatever the method.
		searcherMaster_.closeSearcher();
		if (searcherUpdate_ != null)
			searcherUpdate_.closeSearcher();
	}

	private void processFINDNoSort(NRSPParser nrsp, FINDResult fResult)
			throws IOException {

		int skippedHits;

		// Make sure that FIRSTHIT and numberHits do not result in too many hits
		// find the first result to return
		int firstHit = nrsp.getFirstHit();
		int numberHits = nrsp.getMaxRows();

		// find how many hits to search for
		if (numberHits < 1 || numberHits > ServerProperties.getMaxNotSorted())
			numberHits = ServerProperties.getMaxNotSorted();

		// first process the update component of the database
		if (updatePresent_) {
			skippedHits = searcherUpdate_.processFINDRequest(nrsp, firstHit,
					numberHits, fResult);
			// The update hits skipped before FIRSTHIT no longer need skipping in the master. For
			// example, firstHit 10 with 4 update hits leaves firstHit 6 for the master.
			firstHit = firstHit - skippedHits;
			// The master is asked only for the rows the update did not fill. For example, 20
			// wanted and 15 found leaves 5.
			numberHits = numberHits - fResult.getURLCount();
		}

		// return the results of the master database
		if (numberHits > 0)
			searcherMaster_
					.processFINDRequest(nrsp, firstHit, numberHits, fResult);

	}

	private void processFINDSort(NRSPParser nrsp, FINDResult fResult)
			throws IOException {

		int skippedHits;

		// Sorted results are collected separately so the two lists can be merged in order instead
		// of appended.
		FINDResult updateResult = new FINDResult("", "");
		FINDResult masterResult = new FINDResult("", "");
		updateResult.setParser(nrsp);
		masterResult.setParser(nrsp);

		// Make sure that FIRSTHIT and numberHits do not result in too many hits
		// find the first result to return
		int firstHit = nrsp.getFirstHit();
		int numberHits = nrsp.getMaxRows();

		// find how many hits to search for
		if (numberHits < 1 || numberHits > ServerProperties.getMaxSorted())
			numberHits = ServerProperties.getMaxSorted();

		// first process the update component of the database
		if (updatePresent_) {
			skippedHits = searcherUpdate_.processFINDRequest(nrsp, firstHit,
					numberHits, updateResult);
			firstHit = firstHit - skippedHits;
			numberHits = numberHits - updateResult.getURLCount();
		}

		// return the results of the master database
		if (numberHits > 0)
			searcherMaster_.processFINDRequest(nrsp, firstHit, numberHits, masterResult);
		
		// if there are both master and update results
		if ( updateResult.getURLCount() != 0 && masterResult.getURLCount() != 0 )
			fResult.merge(updateResult, masterResult);
		// else if there are only update results
		else if (updateResult.getURLCount() != 0 )
			fResult.load(updateResult);
		else if (masterResult.getURLCount() != 0 )
			fResult.load(masterResult);

	}

	public void release() {
		closeSearcher();
		searcherMaster_.releaseFiles();
		if (searcherUpdate_ != null)
			searcherUpdate_.releaseFiles();
	}

	protected void closeSearcher() {
		searcherMaster_.closeSearcher();
		if (searcherUpdate_ != null)
			searcherUpdate_.closeSearcher();
	}

	private Searcher searcherMaster_ = null;
	private Searcher searcherUpdate_ = null;
	private NRSPParser req_;
	private NRIndex nri_;
}
