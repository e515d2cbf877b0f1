// Stand-in for the upload callback of the iget DataReporter (a native file-queue reporter that isn't served).
package com.iget.datareporter;

public interface IReport {
  void upload(long key, byte[][] data);
}
