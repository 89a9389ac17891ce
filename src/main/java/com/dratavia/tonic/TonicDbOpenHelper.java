/*
 * greenDAO open helper whose upgrade logs every version change but only adds the
 * AssetDownloadRecord table, on the 1-to-2 step.
 */
package com.dratavia.tonic;

import android.content.Context;

import com.dratavia.kidreading.basic.db.AssetDownloadRecordDao;
import com.dratavia.kidreading.basic.db.DaoMaster;
import com.dratavia.kidreading.basic.log.Logger2;

import org.greenrobot.greendao.database.Database;

public class TonicDbOpenHelper extends DaoMaster.OpenHelper{
    public TonicDbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Logger2.tag("TonicReleaseOpenHelper").d("TonicReleaseOpenHelper " + "Upgrading schema from version " + oldVersion + " to " + newVersion  +  " 增加表 ：AssetDownloadRecord");
        if (oldVersion == 1 && newVersion == 2) {
            // Passing true makes createTable use IF NOT EXISTS, so it does not fail if the table
            // is already present.
            AssetDownloadRecordDao.createTable(db, true);
        }

    }
}
