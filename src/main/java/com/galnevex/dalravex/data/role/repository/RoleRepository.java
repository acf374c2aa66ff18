package com.galnevex.dalravex.data.role.repository;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface RoleRepository {
   /**
    * getRoleById and selectRole suspend, while deleteRoles and observeRole return Flows.
    */
   Object getRoleById(long id, Continuation continuation);

   Flow deleteRoles(List<Long> ids);

   Object selectRole(long roleId, Continuation continuation);

   Flow observeRole(long id);
}
