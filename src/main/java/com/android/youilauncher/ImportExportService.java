/*
 * Started service that exports the workspace to an archive or imports one, chosen by the intent
 * action, and runs at most one job at a time, guarded by mRunning. Export runs DBSerializer to
 * write workspace.xml in the app files directory, then zips that XML together with the collected
 * image files. Import extracts the archive into the files directory, then runs DBDeserializer on
 * the extracted workspace.xml. Both paths finish in doneTask, which clears the flag, broadcasts
 * completion and stops the service.
 */
package com.android.youilauncher;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.garridex.util.zip.ZipFileTask;

import java.io.File;
import java.util.List;

public class ImportExportService extends Service {
    
    private boolean mRunning = false;

    public ImportExportService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d("ImportExportService", "onStartCommand: " + intent.getAction() + " running: " + mRunning);
        // A request that arrives while a job is running is logged and dropped, not queued; actions
        // other than EXPORT and IMPORT do nothing.
        if (mRunning) {
            Log.e("ImportExportService", "Could not perform action " + intent.getAction() + ", already doing something.");
        } else if ("com.android.youilauncher.action.EXPORT".equals(intent.getAction())) {
            mRunning = true;
             
            File backupFile = new File(getFilesDir(), "workspace.xml");
            File tapestryFile = getTapestryFile(intent);
            // Creates any missing directories so the zip creator can write the archive there.
            File parent = tapestryFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            
            new DBSerializer(this, backupFile) {             
                @Override
                protected void onPostExecute(List<File> result) {
                    if (result == null) { // writing workspace.xml failed: nothing is zipped or reported
                        mRunning = false;
                        stopSelf();
                        return;
                    }
                	// The XML is added to the image list so the archive holds both.
                	result.add(backupFile); 
                	exportFilesToZip(tapestryFile, result);
                }
            
            }.execute();
        } else if ("com.android.youilauncher.action.IMPORT".equals(intent.getAction())) {
            mRunning = true;
            
            File backupFile = new File(getFilesDir(), "workspace.xml");
            // Removing the old workspace.xml means the deserializer reads only what this archive
            // extracts.
            backupFile.delete();
            
            new ZipFileTask.Extractor(getTapestryFile(intent), getFilesDir()) {

                @Override
                protected void onPostExecute(Void result) {
                    // Deserializing starts only once the extractor's onPostExecute runs, that is,
                    // after extraction has finished.
                    new DBDeserializer(ImportExportService.this, backupFile) {
                        @Override
                        protected void onPostExecute(Void result) {
                            doneTask();
                        }
                    }.execute();
                }
                
            }.execute();
        }
        
        // With START_NOT_STICKY, the system does not restart the service if its process is killed,
        // so an interrupted job is lost.
        return Service.START_NOT_STICKY;
    }
    
    private void doneTask() {
        mRunning = false;
        // The completion broadcast reaches only receivers that hold the IMPORT_EXPORT permission.
        Intent completeIntent = new Intent("com.android.youilauncher.action.IMPORT_EXPORT_COMPLETE");
		ImportExportService.this.sendBroadcast(
				completeIntent, 
				"com.android.launcher.permission.IMPORT_EXPORT");                    
	    ImportExportService.this.stopSelf();
    }
    
    private void exportFilesToZip(final File zipFile, final List<File> fileList) { 
        new ZipFileTask.Creator(zipFile, fileList) {
            @Override
            protected void onPostExecute(Void result) {
            	doneTask();
            }
            
        }.execute();
    }

    private File getTapestryFile(Intent intent) {
        
    	// With no TAP_FILE_PATH extra, the archive is backup.tap in the external storage root.
    	String tapestryFileName = intent.getStringExtra("TAP_FILE_PATH");
		return tapestryFileName != null ? new File(tapestryFileName)
                : new File(Environment.getExternalStorageDirectory(), "backup.tap");
    }

}
