package com.galnevex.dalravex.data.shell.repository;

import kotlinx.coroutines.flow.Flow;

public interface ShellRepository {
   /**
    * All three take no arguments and return Flows to collect.
    */
   Flow observeShellList();

   Flow observeShellDetail();

   Flow observeShellConfig();
}
