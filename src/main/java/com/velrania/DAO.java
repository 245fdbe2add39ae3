/*
 * Reads and writes the app's local SQLite database through ConexionSQLite and maps rows onto the
 * bean classes (notifications, equipment, clients, fault reports, cronograma rows, maintenance
 * reports and their activities, batteries, photos, technicians and sync dates). Most readers that
 * take a Context open their own connection and build their SQL as "WHERE 1=1" followed by one "
 * AND ..." clause for each filter field that is set. They bind every value as a string, map each
 * cursor row into a new bean, and close the cursor, database and helper in finally. Overloads that
 * take a SQLiteDatabase run on the caller's connection and leave it open, so several calls,
 * including the generic insertarBD/actualizarBD/eliminarBD writers, can share one connection or
 * transaction. Error handling differs by method: some only log and return whatever was built so
 * far, while others wrap the error and rethrow it.
 */
package com.velrania;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrania.beans.ActividadInformeEquipo;
import com.velrania.beans.ActividadMantenimiento;
import com.velrania.beans.ActividadNoPreventiva;
import com.velrania.beans.BateriaMantenimiento;
import com.velrania.beans.Cliente;
import com.velrania.beans.Cronograma;
import com.velrania.beans.Equipo;
import com.velrania.beans.FechaActualizacionInformacion;
import com.velrania.beans.InformacionFechas;
import com.velrania.beans.InformeMantenimiento;
import com.velrania.beans.MaterialFotografico;
import com.velrania.beans.MaximoIdTablas;
import com.velrania.beans.Notificacion;
import com.velrania.beans.ReporteFalla;
import com.velrania.beans.Tecnico;
import com.velrania.generales.ConsultarMetodosGenerales;
import com.velrania.generales.IConstantes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so an instance carries no state between calls and can be created wherever it is
 * needed. Each method gets its connection either from the Context it is given or from the
 * SQLiteDatabase the caller passes in.
 */
public class DAO {
			
	/**
	 * Counts the rows of notificaciones, optionally only those whose leido column equals the
	 * filter's value; a null filter or a null leido counts every row. COUNT(*) always yields
	 * exactly one row, so the loop runs once. A SQLite error is only logged, so the caller gets 0
	 * both when there are no matching rows and when the query failed.
	 */
	public Integer getNumeroNotificaciones(Context cx, Notificacion notificacion) throws Exception{
		Integer numero = 0;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			// "WHERE 1=1" is always true, so every optional filter can be appended as " AND ..."
			// without tracking whether it is the first condition; the same pattern is used
			// throughout the class.
			sql += "      SELECT COUNT(*) AS numero FROM notificaciones n";		
			sql += "     WHERE 1=1";
			if( notificacion != null  && notificacion.getLeido() != null ){			    			
				sql += " AND n.leido = ?";
    			lParams.add(notificacion.getLeido());
			}
			
	        if(lParams.size() > 0){
	        	// rawQuery takes a String[] of bind arguments, so the List<Object> is copied into
	        	// a String array. Every value added to lParams must therefore already be a String,
	        	// or toArray throws ArrayStoreException; this is why ids are added through
	        	// toString() elsewhere. With no filters, params stays null, which rawQuery accepts
	        	// for SQL without placeholders.
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					numero = cursor.getInt(cursor.getColumnIndex("numero"));				
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{		    	
	    	// Runs on both the success and the error path. It releases the cursor first, then the
	    	// database, then the helper that opened it.
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return numero;
	}
	
	/**
	 * Despite the alias "numero", the value returned is the id of the notification with the
	 * highest id, optionally among those with the given leido value. ORDER BY id DESC LIMIT 1
	 * picks that single row. For example, ids 3, 7 and 12 give 12. When no row matches, the loop
	 * never runs and 0 is returned, and any error is logged and also yields 0.
	 */
	public Integer getNumeroNotificacionesSinMax(Context cx, Notificacion notificacion) throws Exception{
		Integer numero = 0;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "      SELECT n.id AS numero FROM notificaciones n ";
			sql += "     WHERE 1=1";
			
					
			if( notificacion != null  && notificacion.getLeido() != null ){			    			
				sql += " AND n.leido = ?";
				lParams.add(notificacion.getLeido());
			}
			
			sql += "    ORDER BY n.id DESC LIMIT 1";
			
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					numero = cursor.getInt(cursor.getColumnIndex("numero"));				
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return numero;
	}
		
	/**
	 * Lists notifications, optionally narrowed to one id and/or one leido value; the two filters
	 * combine with AND. The send and receive columns are parsed into date-times row by row with
	 * getFechaHoraUniversal. An exception is only logged, so the caller receives the rows mapped
	 * before the failure, or an empty list.
	 */
	public List<Notificacion> getNotificaciones(Context cx, Notificacion notificacion) throws Exception{
		List<Notificacion> lNotificacion = new ArrayList<Notificacion>();
		Notificacion objeto = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "      SELECT * FROM notificaciones n";		
			sql += "     WHERE 1=1";
			
			if( notificacion != null  && notificacion.getId() != null ){			    			
				sql += " AND n.id = ?";
    			lParams.add(notificacion.getId().toString());
			}
					
			if( notificacion != null  && notificacion.getLeido() != null ){			    			
				sql += " AND n.leido = ?";
    			lParams.add(notificacion.getLeido());
			}

			// Rows are sorted on the stored fecha_hora_enviado value, descending.
			sql += "     ORDER BY n.fecha_hora_enviado DESC";
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objeto = new Notificacion();
					objeto.setId( cursor.getInt( cursor.getColumnIndex("id") ) );
					objeto.setTitle( cursor.getString( cursor.getColumnIndex("title") ) );
					objeto.setBody( cursor.getString( cursor.getColumnIndex("body") ) );
					objeto.setFechaHoraEnviado(new ConsultarMetodosGenerales().getFechaHoraUniversal( cursor.getString( cursor.getColumnIndex("fecha_hora_enviado") ) ));
					objeto.setFechaHoraRecibido(new ConsultarMetodosGenerales().getFechaHoraUniversal( cursor.getString( cursor.getColumnIndex("fecha_hora_recibido") ) ));
					objeto.setLeido( cursor.getString( cursor.getColumnIndex("leido") ) );
					lNotificacion.add(objeto);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lNotificacion;
	}
	
	/**
	 * Loads photo rows (title, blob and owning cronograma id) filtered by photo id, by a single
	 * cronograma, or by a list of cronograma ids. Unlike the notification readers, a failure is
	 * logged and then rethrown wrapped in Exception, so the caller sees it rather than a partial
	 * list.
	 */
	public List<MaterialFotografico> getMaterialesFotograficos(Context cx, MaterialFotografico mf) throws Exception{
		List<MaterialFotografico> lMaterialFotografico = new ArrayList<MaterialFotografico>();
		MaterialFotografico objIR = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "  SELECT p.titulo, p.id, p.archivo, p.id_cronograma";
			sql += "  FROM material_fotografico p";
			sql += "  WHERE 1=1 ";
								
			if(mf != null && mf.getId() != null){
				sql += "  AND p.id =  ? ";
				lParams.add(mf.getId().toString());
			}
			
			// The cronograma filter applies only when the whole chain mf, informeMantenimiento,
			// cronograma and id is non-null; any null link drops the filter instead of failing.
			if(mf != null && mf.getInformeMantenimiento() != null && mf.getInformeMantenimiento().getCronograma() != null  && mf.getInformeMantenimiento().getCronograma().getId() != null){
				sql += "  AND p.id_cronograma =  ? ";
				lParams.add(mf.getInformeMantenimiento().getCronograma().getId().toString());
			}

			// gettSartaCronogramas is pasted as text inside IN(...), not bound as a parameter, so
			// it must already be a comma-separated id list such as "4,9,15". When the list is
			// used, no ORDER BY is added, so rows come back in whatever order SQLite yields them.
			// Only a null or blank list gets "ORDER BY p.id". The other list-filtered readers
			// below follow the same convention.
			if(mf != null && mf.gettSartaCronogramas() != null && ! mf.gettSartaCronogramas().trim().equals("") ){
				sql += "  AND p.id_cronograma IN(" + mf.gettSartaCronogramas() + ") ";				
			}else{
				sql += "  ORDER BY p.id";
			}
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objIR = new MaterialFotografico();			
					objIR.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objIR.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
					// The whole image is read into memory for each row, so the returned list holds
					// every matching photo's bytes at once.
					objIR.setArchivo(cursor.getBlob(cursor.getColumnIndex("archivo")));
					// Writes into the nested InformeMantenimiento and Cronograma objects returned
					// by the getters. This needs a freshly built MaterialFotografico to create
					// those nested beans itself, otherwise it throws a NullPointerException. The
					// other mappers use the same pattern.
					objIR.getInformeMantenimiento().getCronograma().setId(cursor.getInt(cursor.getColumnIndex("id_cronograma")));
					lMaterialFotografico.add(objIR);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lMaterialFotografico;
	}
	
	/**
	 * Reads actividades_no_preventivas with the same three optional filters as the photo reader:
	 * activity id, single cronograma id, or the comma-separated cronograma list. The query uses
	 * p.*, so any extra table column is fetched, but only the mapped ones reach the bean. Errors
	 * are logged and rethrown.
	 */
	public List<ActividadNoPreventiva> getActividadesMantenimientoNoPreventiva(Context cx, ActividadNoPreventiva anp) throws Exception{
		List<ActividadNoPreventiva> lActividadNoPreventiva = new ArrayList<ActividadNoPreventiva>();
		ActividadNoPreventiva objIR = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "  SELECT p.*";
			sql += "  FROM actividades_no_preventivas p";
			sql += "  WHERE 1=1 ";
								
			if(anp != null && anp.getId() != null){
				sql += "  AND p.id =  ? ";
				lParams.add(anp.getId().toString());
			}
			
			// Filter on one cronograma; it can be combined with the list filter below, in which
			// case both must hold.
			if(anp != null && anp.getInformeMantenimiento() != null && anp.getInformeMantenimiento().getCronograma() != null  && anp.getInformeMantenimiento().getCronograma().getId() != null){
				sql += "  AND p.id_cronograma =  ? ";
				lParams.add(anp.getInformeMantenimiento().getCronograma().getId().toString());
			}

			if(anp != null && anp.gettSartaCronogramas() != null && ! anp.gettSartaCronogramas().trim().equals("") ){
				sql += "  AND p.id_cronograma IN(" + anp.gettSartaCronogramas() + ") ";				
			}else{
				sql += "  ORDER BY p.id";
			}
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objIR = new ActividadNoPreventiva();				
					objIR.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objIR.setDescripcionActividad(cursor.getString(cursor.getColumnIndex("descripcion_actividad")));
					objIR.setEstadoFinal(cursor.getString(cursor.getColumnIndex("estado_final")));
					objIR.setEstadoInicial(cursor.getString(cursor.getColumnIndex("estado_inicial")));
					objIR.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
					objIR.getInformeMantenimiento().getCronograma().setId(cursor.getInt(cursor.getColumnIndex("id_cronograma")));
					lActividadNoPreventiva.add(objIR);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lActividadNoPreventiva;
	}
	
	/**
	 * Returns the recorded maintenance activities together with their template row from
	 * actividades_informe_equipo, which supplies the activity text and posicion. Because the join
	 * is INNER, a record whose id_actividad has no template row is left out. Errors are logged and
	 * rethrown.
	 */
	public List<ActividadMantenimiento> getActividadesMantenimiento(Context cx, ActividadMantenimiento am) throws Exception{
		List<ActividadMantenimiento> lActividadMantenimiento = new ArrayList<ActividadMantenimiento>();
		ActividadMantenimiento objIR = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			// The record's own columns come from p and the template's text and position from a.
			// The mapper reads these exact names, so renaming one side of the SELECT needs the
			// same change below.
			sql += "  SELECT p.id, p.id_actividad, p.id_cronograma, p.estado_inicial, p.estado_final,p.descripcion, p.recomendaciones, a.actividad, a.posicion, p.archivo";
			sql += "  FROM actividades_mantenimiento p";
			sql += "  INNER JOIN actividades_informe_equipo a ON a.id = p.id_actividad";
			sql += "  WHERE 1=1 ";
								
			if(am != null && am.getId() != null){
				sql += "  AND p.id =  ? ";
				lParams.add(am.getId().toString());
			}
			
			if(am != null && am.getInformeMantenimiento() != null && am.getInformeMantenimiento().getCronograma() != null  && am.getInformeMantenimiento().getCronograma().getId() != null){
				sql += "  AND p.id_cronograma =  ? ";
				lParams.add(am.getInformeMantenimiento().getCronograma().getId().toString());
			}

			if(am != null && am.gettSartaCronogramas() != null && ! am.gettSartaCronogramas().trim().equals("") ){
				sql += "  AND p.id_cronograma IN(" + am.gettSartaCronogramas() + ") ";				
			}else{
				// Without a cronograma list, activities follow the template order (a.posicion), so
				// a report lists them as the equipment's template defines them. With a list, no
				// order is imposed.
				sql += "  ORDER BY a.posicion";
			}
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objIR = new ActividadMantenimiento();			
					
					objIR.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objIR.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
					objIR.setEstadoFinal(cursor.getString(cursor.getColumnIndex("estado_final")));
					objIR.setEstadoInicial(cursor.getString(cursor.getColumnIndex("estado_inicial")));
					objIR.setRecomendaciones(cursor.getString(cursor.getColumnIndex("recomendaciones")));
					objIR.setArchivo(cursor.getBlob(cursor.getColumnIndex("archivo")));
					objIR.getActividadInformeEquipo().setId(cursor.getInt(cursor.getColumnIndex("id_actividad")));
					objIR.getActividadInformeEquipo().setActividad(cursor.getString(cursor.getColumnIndex("actividad")));
					objIR.getActividadInformeEquipo().setPosicion(cursor.getInt(cursor.getColumnIndex("posicion")));
					objIR.getInformeMantenimiento().getCronograma().setId(cursor.getInt(cursor.getColumnIndex("id_cronograma")));
					
					lActividadMantenimiento.add(objIR);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lActividadMantenimiento;
	}
	
	/**
	 * Reads battery measurements for one cronograma or for a list of cronogramas; there is no
	 * filter by battery id. Errors are logged and rethrown.
	 */
	public List<BateriaMantenimiento> getBateriasMantenimiento(Context cx, BateriaMantenimiento bm) throws Exception{
		List<BateriaMantenimiento> lBateriaMantenimiento = new ArrayList<BateriaMantenimiento>();
		BateriaMantenimiento objIR = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "  SELECT p.*";
			sql += "  FROM baterias_mantenimiento p";
			sql += "  WHERE 1=1 ";
								
			if(bm != null && bm.getInformeMantenimiento() != null && bm.getInformeMantenimiento().getCronograma() != null  && bm.getInformeMantenimiento().getCronograma().getId() != null){
				sql += "  AND p.id_cronograma =  ? ";
				lParams.add(bm.getInformeMantenimiento().getCronograma().getId().toString());
			}

			if(bm != null && bm.gettSartaCronogramas() != null && ! bm.gettSartaCronogramas().trim().equals("") ){
				sql += "  AND p.id_cronograma IN(" + bm.gettSartaCronogramas() + ") ";				
			}else{
				// numero_bateria needs no table prefix because only p is in the FROM clause;
				// battery 1 comes before battery 2 for each cronograma when no list is given.
				sql += "  ORDER BY numero_bateria";
			}
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objIR = new BateriaMantenimiento();			
					
					objIR.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objIR.setNumeroBateria(cursor.getInt(cursor.getColumnIndex("numero_bateria")));
					objIR.getInformeMantenimiento().getCronograma().setId(cursor.getInt(cursor.getColumnIndex("id_cronograma")));
					// voltaje is read as text and turned into a BigDecimal by getBigDecimal, so
					// the stored decimal text keeps its digits instead of passing through a
					// double.
					objIR.setVoltaje(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje"))));
					objIR.setUnidades(cursor.getString(cursor.getColumnIndex("unidades")));
					
					lBateriaMantenimiento.add(objIR);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lBateriaMantenimiento;
	}
	
	/**
	 * Returns the activity templates for equipment, only those with indicativo_vigencia 'A',
	 * optionally for one equipment id. Results are always sorted by posicion, because no list
	 * filter competes for the ORDER BY. Errors are logged and rethrown.
	 */
	public List<ActividadInformeEquipo> getActividades(Context cx, ActividadInformeEquipo aie) throws Exception{
		List<ActividadInformeEquipo> lActividadInformeEquipo = new ArrayList<ActividadInformeEquipo>();
		ActividadInformeEquipo objIR = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "  SELECT *";
			sql += "  FROM actividades_informe_equipo p";
			sql += "  WHERE 1=1 ";
			// Inactive templates are always excluded here, regardless of the filter bean.
			sql += "  AND p.indicativo_vigencia =  'A' ";
			
			if(aie != null && aie.getEquipo() != null && aie.getEquipo().getId() != null){
				sql += "  AND p.id_equipo =  ? ";
				lParams.add(aie.getEquipo().getId().toString());
			}
			
			sql += "  ORDER BY posicion";
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objIR = new ActividadInformeEquipo();			
					
					objIR.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objIR.setActividad(cursor.getString(cursor.getColumnIndex("actividad")));
					objIR.setIndicativoVigencia(cursor.getString(cursor.getColumnIndex("indicativo_vigencia")));
					objIR.setPosicion(cursor.getInt(cursor.getColumnIndex("posicion")));
					objIR.getEquipo().setId(cursor.getInt(cursor.getColumnIndex("id_equipo")));
					
					lActividadInformeEquipo.add(objIR);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lActividadInformeEquipo;
	}
	
/**
 * Returns at most one maintenance report: the first row the query yields, or null when there is
 * none. Without a cronograma id filter, that is whichever report SQLite returns first from the
 * whole table. Measurements are read as text and turned into BigDecimal, unit strings and
 * signatures are copied as stored, and errors are logged and rethrown.
 */
public InformeMantenimiento getInformeMantenimiento(Context cx, InformeMantenimiento im) throws Exception{
		
		InformeMantenimiento registro = null;
		List<Object> lParams = new ArrayList<Object>();
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "  SELECT p.*";
			sql += "  FROM informe_mantenimiento p";
			sql += "  WHERE 1=1 ";
									
			if(im != null && im.getCronograma() != null && im.getCronograma().getId() != null){
				sql += "  AND p.id_cronograma =  ? ";
				lParams.add(im.getCronograma().getId().toString());
			}
			
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			// moveToNext is tested once instead of looped, so only the first row is mapped; any
			// further report rows for the same cronograma are ignored, and registro stays null
			// when the cursor is empty.
			if(cursor != null && cursor.moveToNext() ){
				registro = new InformeMantenimiento();
				
					
					registro.getCronograma().setId(cursor.getInt(cursor.getColumnIndex("id_cronograma")));
					registro.setCorrienteFase(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase"))));
					registro.setCorrienteFase1(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase_1"))));
					registro.setCorrienteFase2(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase_2"))));
					registro.setCorrienteFase3(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase_3"))));
					registro.setNumeroFasesMomento(cursor.getInt(cursor.getColumnIndex("numero_fases_momento")));
					registro.setVoltajeFase1A2(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_1_2"))));
					registro.setVoltajeFase1A3(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_1_3"))));
					registro.setVoltajeFase1Tierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_1_tierra"))));
					registro.setVoltajeFase2A3(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_2_3"))));
					registro.setVoltajeFase2Tierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_2_tierra"))));
					registro.setVoltajeFaseNeutro(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_neutro"))));
					registro.setVoltajeFaseTierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_tierra"))));
					registro.setVoltajeNeutroTierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_neutro_tierra"))));
					registro.setObservacionesGenerales(cursor.getString(cursor.getColumnIndex("observaciones_generales")));
					registro.setResponsableClienteMomento(cursor.getString(cursor.getColumnIndex("responsable_cliente_momento")));
					registro.setFirmaClienteMomento(cursor.getString(cursor.getColumnIndex("firma_cliente_momento")));
					registro.setCargoClienteMomento(cursor.getString(cursor.getColumnIndex("cargo_cliente_momento")));
					registro.setRecomendaciones(cursor.getString(cursor.getColumnIndex("recomendaciones")));
					registro.setRepuestosRequeridos(cursor.getString(cursor.getColumnIndex("repuestos_requeridos")));
					registro.setUnidadesFase1A2(cursor.getString(cursor.getColumnIndex("unidades_fase_1_2")));
					registro.setUnidadesFase1A3(cursor.getString(cursor.getColumnIndex("unidades_fase_1_3")));
					registro.setUnidadesFase1Tierra(cursor.getString(cursor.getColumnIndex("unidades_fase_1_tierra")));
					registro.setUnidadesFase2A3(cursor.getString(cursor.getColumnIndex("unidades_fase_2_3")));
					registro.setUnidadesFase2Tierra(cursor.getString(cursor.getColumnIndex("unidades_fase_2_tierra")));
					registro.setUnidadesFaseNeutro(cursor.getString(cursor.getColumnIndex("unidades_fase_neutro")));
					registro.setUnidadesFaseTierra(cursor.getString(cursor.getColumnIndex("unidades_fase_tierra")));
					registro.setUnidadesNeutroTierra(cursor.getString(cursor.getColumnIndex("unidades_neutro_tierra")));
				
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    	throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}
				
		return registro;
	}
	

	
	/**
	 * List version of getInformeMantenimiento, with the same field mapping. The single-cronograma
	 * filter and the comma-separated list may both be set, in which case a row must satisfy both.
	 * Errors are logged and rethrown.
	 */
	public List<InformeMantenimiento> getInformesMantenimientos(Context cx, InformeMantenimiento im) throws Exception{
		List<Object> lParams = new ArrayList<Object>();
		List<InformeMantenimiento> lInformeMantenimiento = new ArrayList<InformeMantenimiento>();
		InformeMantenimiento objIR = null;
		
		String[] params = null;
		String sql = "";		
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			sql += "  SELECT p.*";
			sql += "  FROM informe_mantenimiento p";
			sql += "  WHERE 1=1 ";
								
			if(im != null && im.getCronograma() != null && im.getCronograma().getId() != null){
				sql += "  AND p.id_cronograma =  ? ";
				lParams.add(im.getCronograma().getId().toString());
			}
			
			// Unlike its sibling readers, this method has no ORDER BY branch, so the returned
			// reports are never sorted.
			if(im != null && im.gettSartaCronogramas() != null && ! im.gettSartaCronogramas().trim().equals("") ){
				sql += "  AND p.id_cronograma IN(" + im.gettSartaCronogramas() + ") ";				
			}
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(sql,params);
			if(cursor != null ){
				while(cursor.moveToNext()){
					objIR = new InformeMantenimiento();
					
						objIR.getCronograma().setId(cursor.getInt(cursor.getColumnIndex("id_cronograma")));
						objIR.setCorrienteFase(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase"))));
						objIR.setCorrienteFase1(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase_1"))));
						objIR.setCorrienteFase2(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase_2"))));
						objIR.setCorrienteFase3(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("corriente_fase_3"))));
						objIR.setNumeroFasesMomento(cursor.getInt(cursor.getColumnIndex("numero_fases_momento")));
						objIR.setVoltajeFase1A2(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_1_2"))));
						objIR.setVoltajeFase1A3(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_1_3"))));
						objIR.setVoltajeFase1Tierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_1_tierra"))));
						objIR.setVoltajeFase2A3(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_2_3"))));
						objIR.setVoltajeFase2Tierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_2_tierra"))));
						objIR.setVoltajeFaseNeutro(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_neutro"))));
						objIR.setVoltajeFaseTierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_fase_tierra"))));
						objIR.setVoltajeNeutroTierra(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("voltaje_neutro_tierra"))));
						objIR.setObservacionesGenerales(cursor.getString(cursor.getColumnIndex("observaciones_generales")));
						objIR.setResponsableClienteMomento(cursor.getString(cursor.getColumnIndex("responsable_cliente_momento")));
						objIR.setFirmaClienteMomento(cursor.getString(cursor.getColumnIndex("firma_cliente_momento")));
						objIR.setCargoClienteMomento(cursor.getString(cursor.getColumnIndex("cargo_cliente_momento")));
						objIR.setRecomendaciones(cursor.getString(cursor.getColumnIndex("recomendaciones")));
						objIR.setRepuestosRequeridos(cursor.getString(cursor.getColumnIndex("repuestos_requeridos")));
						objIR.setUnidadesFase1A2(cursor.getString(cursor.getColumnIndex("unidades_fase_1_2")));
						objIR.setUnidadesFase1A3(cursor.getString(cursor.getColumnIndex("unidades_fase_1_3")));
						objIR.setUnidadesFase1Tierra(cursor.getString(cursor.getColumnIndex("unidades_fase_1_tierra")));
						objIR.setUnidadesFase2A3(cursor.getString(cursor.getColumnIndex("unidades_fase_2_3")));
						objIR.setUnidadesFase2Tierra(cursor.getString(cursor.getColumnIndex("unidades_fase_2_tierra")));
						objIR.setUnidadesFaseNeutro(cursor.getString(cursor.getColumnIndex("unidades_fase_neutro")));
						objIR.setUnidadesFaseTierra(cursor.getString(cursor.getColumnIndex("unidades_fase_tierra")));
						objIR.setUnidadesNeutroTierra(cursor.getString(cursor.getColumnIndex("unidades_neutro_tierra")));
					
					lInformeMantenimiento.add(objIR);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{		    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lInformeMantenimiento;
	}
	
	/**
	 * Returns full equipment records with their client and three optional classifications. Because
	 * clientes is INNER-joined, equipment without a matching client row is left out. The LEFT
	 * JOINs keep equipment that lacks a classification, with those joined columns coming back
	 * NULL. Errors are logged and rethrown.
	 */
	public List<Equipo> getEquipos(Context cx, Equipo pEquipo) throws Exception{
		List<Equipo> lEquipo = new ArrayList<Equipo>();
		Equipo equipo = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			// The aliases (vigencia_cr, nombre_cb, correo_cliente and so on) separate columns that
			// share a name across the joined tables. correo_cliente, for instance, keeps the
			// client's address apart from the equipment's own correo_electronico. The mapper reads
			// these aliases, so both sides must change together.
			consulta.append("  SELECT p.*, c.nit, c.cliente, c.ubicacion, c.estado_vigencia, cr.indicativo_vigencia vigencia_cr, cb.indicativo_vigencia vigencia_cb,  sb.indicativo_vigencia vigencia_sb, cr.nombre nombre_cr, sb.nombre nombre_sb, cb.nombre nombre_cb, c.representante, c.firma, c.cargo, c.correo_electronico correo_cliente"); 
			consulta.append("  FROM equipos p");
			consulta.append("  INNER JOIN clientes c ON p.id_cliente = c.id");
			consulta.append("  LEFT JOIN clasificaciones_biomedicas cb ON p.id_clasificacion_biomedica = cb.id");
			consulta.append("  LEFT JOIN clasificaciones_riesgo cr ON p.id_clasificacion_riesgo = cr.id");
			consulta.append("  LEFT JOIN clases_soportes_biomedicos sb ON p.id_clase_soporte_biomedico = sb.id");
			consulta.append("  WHERE 1=1 ");						
			
			// Every filter below is optional. Id filters compare exactly, while text filters apply
			// only when the trimmed value is non-blank and bind the trimmed text.
			if(pEquipo != null && pEquipo.getCliente() != null && pEquipo.getCliente().getId() != null){
				consulta.append("  AND p.id_cliente =  ? ");
				lParams.add(pEquipo.getCliente().getId().toString());
			}
					
			if(pEquipo != null && pEquipo.getId() != null){
				consulta.append("  AND p.id =  ? ");
				lParams.add(pEquipo.getId().toString());
			}
			
			if(pEquipo != null && pEquipo.getCliente() != null && pEquipo.getCliente().getId() != null){
				consulta.append("  AND p.id_cliente =  ? ");
				lParams.add(pEquipo.getCliente().getId().toString());
			}
	        
	        // A value of only spaces is treated as absent. Because the trimmed text is bound, "
	        // SN-55 " matches a stored "SN-55".
	        if(pEquipo != null && pEquipo.getNumeroSerie() != null){
	        	if(! pEquipo.getNumeroSerie().trim().equals("")){
	        		consulta.append("  AND p.numero_serie =  ? ");
	    			lParams.add(pEquipo.getNumeroSerie().trim());
	        	}
	        }
	        
	        if(pEquipo != null && pEquipo.getNumeroInventario() != null){
	        	if(! pEquipo.getNumeroInventario().trim().equals("")){
	        		consulta.append("  AND p.numero_inventario =  ? ");
	    			lParams.add(pEquipo.getNumeroInventario().trim());
	        	}
	        }
	        
	        if(pEquipo != null && pEquipo.getMediciones() != null){
	        	if(! pEquipo.getMediciones().trim().equals("")){
	        		consulta.append("  AND p.mediciones =  ? ");
	    			lParams.add(pEquipo.getMediciones().trim());
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getDatosTecnicos() != null){
	        	if(! pEquipo.getDatosTecnicos().trim().equals("")){
	        		consulta.append("  AND p.datos_tecnicos =  ? ");
	    			lParams.add(pEquipo.getDatosTecnicos().trim());
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getRequiereCalibracion() != null){
	        	if(! pEquipo.getRequiereCalibracion().trim().equals("")){
	        		consulta.append("  AND p.requiere_calibracion =  ? ");
	    			lParams.add(pEquipo.getRequiereCalibracion().trim());
	        	}
	        }
						
	        if(pEquipo != null && pEquipo.getEquipoBiomedico() != null){
	        	if(! pEquipo.getEquipoBiomedico().trim().equals("")){
	        		consulta.append("  AND p.equipo_biomedico =  ? ");
	    			lParams.add(pEquipo.getEquipoBiomedico().trim());
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getCodigoQr() != null){
	        	if(! pEquipo.getCodigoQr().trim().equals("")){
	        		// Both sides are uppercased: the column with UPPER in SQL and the parameter
	        		// with toUpperCase in Java, so "qr-12a" matches a stored "QR-12A". SQLite's
	        		// built-in UPPER folds only ASCII letters, so accented letters compare as
	        		// stored.
	        		consulta.append("  AND UPPER(p.codigo_qr) =  ? ");
	    			lParams.add(pEquipo.getCodigoQr().toUpperCase().trim());
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getNombreEquipo() != null){
	        	if(! pEquipo.getNombreEquipo().trim().equals("")){
	        		// Wrapping the term in % gives a substring match, so "bomba" becomes "%BOMBA%"
	        		// and matches "BOMBA DE INFUSION". A % or _ typed into the term also acts as a
	        		// LIKE wildcard, since neither is escaped.
	        		consulta.append("  AND UPPER(p.nombre_equipo) LIKE  ? ");
	    			lParams.add("%" + pEquipo.getNombreEquipo().trim().toUpperCase() + "%");
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getCliente() != null && pEquipo.getCliente().getNit() != null){
	        	if(! pEquipo.getCliente().getNit().trim().equals("")){
	        		// The same case-insensitive substring rule applies to the joined client's nit,
	        		// name and location; these three filters read columns of c, not p.
	        		consulta.append("  AND UPPER(c.nit) LIKE  ? ");
	    			lParams.add("%" + pEquipo.getCliente().getNit().trim().toUpperCase() + "%");
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getCliente() != null && pEquipo.getCliente().getCliente() != null){
	        	if(! pEquipo.getCliente().getCliente().trim().equals("")){
	        		consulta.append("  AND UPPER(c.cliente) LIKE  ? ");
	    			lParams.add("%" + pEquipo.getCliente().getCliente().trim().toUpperCase() + "%");
	        	}
	        }
			
	        if(pEquipo != null && pEquipo.getCliente() != null && pEquipo.getCliente().getUbicacion() != null){
	        	if(! pEquipo.getCliente().getUbicacion().trim().equals("")){
	        		consulta.append("  AND UPPER(c.ubicacion) LIKE  ? ");
	    			lParams.add("%" + pEquipo.getCliente().getUbicacion().trim().toUpperCase() + "%");
	        	}
	        }
			
			// Sorting by client, then location, then equipment name groups each client's equipment
			// together.
			consulta.append("  ORDER BY c.cliente, c.ubicacion, p.nombre_equipo");
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					equipo = new Equipo();								
					equipo.setId(cursor.getInt(cursor.getColumnIndex("id")));					
					equipo.setNombreEquipo(cursor.getString(cursor.getColumnIndex("nombre_equipo")));					
					equipo.setNumeroInventario(cursor.getString(cursor.getColumnIndex("numero_inventario")));
					equipo.setMarca(cursor.getString(cursor.getColumnIndex("marca")));
					equipo.setModelo(cursor.getString(cursor.getColumnIndex("modelo")));
					equipo.setNumeroSerie(cursor.getString(cursor.getColumnIndex("numero_serie")));
					equipo.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
					equipo.setCodigoQr(cursor.getString(cursor.getColumnIndex("codigo_qr")));
					equipo.setDescripcionEquipo(cursor.getString(cursor.getColumnIndex("descripcion_equipo")));
					equipo.setServicio(cursor.getString(cursor.getColumnIndex("servicio")));
					equipo.setEquipo(cursor.getString(cursor.getColumnIndex("equipo")));
					equipo.setRegistroInvima(cursor.getString(cursor.getColumnIndex("registro_invima")));
					equipo.setDatosTecnicos(cursor.getString(cursor.getColumnIndex("datos_tecnicos")));
					equipo.setPotencia(cursor.getString(cursor.getColumnIndex("potencia")));
					equipo.setVoltaje(cursor.getString(cursor.getColumnIndex("voltaje")));
					equipo.setCorriente(cursor.getString(cursor.getColumnIndex("corriente")));
					equipo.setFrecuencia(cursor.getString(cursor.getColumnIndex("frecuencia")));
					equipo.setNumeroFases(cursor.getInt(cursor.getColumnIndex("numero_fases")));
					equipo.setMinimoPresion(cursor.getString(cursor.getColumnIndex("minimo_presion")));
					equipo.setMaximoPresion(cursor.getString(cursor.getColumnIndex("maximo_presion")));
					equipo.setMinimoTemperatura(cursor.getString(cursor.getColumnIndex("minimo_temperatura")));
					equipo.setMaximoTemperatura(cursor.getString(cursor.getColumnIndex("maximo_temperatura")));
					equipo.setMediciones(cursor.getString(cursor.getColumnIndex("mediciones")));
					equipo.setRequiereCalibracion(cursor.getString(cursor.getColumnIndex("requiere_calibracion")));
					equipo.setContieneBaterias(cursor.getString(cursor.getColumnIndex("contiene_baterias")));
					equipo.setNumeroBaterias(cursor.getInt(cursor.getColumnIndex("numero_baterias")));
					equipo.setProveedor(cursor.getString(cursor.getColumnIndex("proveedor")));
					equipo.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
					equipo.setCorreoElectronico(cursor.getString(cursor.getColumnIndex("correo_electronico")));
					equipo.setEquipoBiomedico(cursor.getString(cursor.getColumnIndex("equipo_biomedico")));
					
					equipo.getCliente().setId(cursor.getInt(cursor.getColumnIndex("id_cliente")));
					equipo.getCliente().setNit(cursor.getString(cursor.getColumnIndex("nit")));
					equipo.getCliente().setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
					equipo.getCliente().setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
					equipo.getCliente().setEstadoVigencia(cursor.getString(cursor.getColumnIndex("estado_vigencia")));
					equipo.getCliente().setCorreoElectronico(cursor.getString(cursor.getColumnIndex("correo_cliente")));
					equipo.getCliente().setRepresentante(cursor.getString(cursor.getColumnIndex("representante")));
					equipo.getCliente().setFirma(cursor.getString(cursor.getColumnIndex("firma")));
					equipo.getCliente().setCargo(cursor.getString(cursor.getColumnIndex("cargo")));
					
					// The classification ids come from the equipment's own foreign-key columns,
					// while the name and validity come from the LEFT-joined row under their
					// aliases.
					equipo.getClasificacionBiomedica().setId(cursor.getInt(cursor.getColumnIndex("id_clasificacion_biomedica")));
					equipo.getClasificacionBiomedica().setIndicativoVigencia(cursor.getString(cursor.getColumnIndex("vigencia_cb")));
					equipo.getClasificacionBiomedica().setNombre(cursor.getString(cursor.getColumnIndex("nombre_cb")));
					
					equipo.getClasificacionRiesgo().setId(cursor.getInt(cursor.getColumnIndex("id_clasificacion_riesgo")));
					equipo.getClasificacionRiesgo().setIndicativoVigencia(cursor.getString(cursor.getColumnIndex("vigencia_cr")));
					equipo.getClasificacionRiesgo().setNombre(cursor.getString(cursor.getColumnIndex("nombre_cr")));
					
					equipo.getClaseSoporteBiomedico().setId(cursor.getInt(cursor.getColumnIndex("id_clase_soporte_biomedico")));
					equipo.getClaseSoporteBiomedico().setIndicativoVigencia(cursor.getString(cursor.getColumnIndex("vigencia_sb")));
					equipo.getClaseSoporteBiomedico().setNombre(cursor.getString(cursor.getColumnIndex("nombre_sb")));
					
					lEquipo.add(equipo);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
			throw new Exception(e);
	    }finally{					
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lEquipo;
	}
	
	/**
	 * For one equipment, lists the reports with estado 'A' and a negative id that no cronograma
	 * row for the same equipment references yet. An optional search term narrows the list. Errors
	 * are only logged, so a failure yields an empty or partial list.
	 */
	public List<ReporteFalla> getReportesFallasDisponibles(Context cx,ReporteFalla rf) throws Exception{
		List<ReporteFalla> lReporteFalla = new ArrayList<ReporteFalla>();
		ReporteFalla reporteFalla = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			consulta.append("  SELECT p.id, p.descripcion_falla, p.fecha_falla");
			consulta.append("  FROM reporte_fallas p");			
			consulta.append("  WHERE p.estado = 'A'");
			consulta.append("  AND p.id_equipo = ?");
			// Only reports with negative ids qualify, and the NOT IN subquery removes any report
			// already referenced by a cronograma of this equipment.
			consulta.append("  AND   p.id  < 0 AND   p.id   NOT IN(");
			consulta.append("  \t\t\t\t\t\t\t\t\tSELECT c.id_reporte_falla");
			consulta.append("  \t\t\t\t\t\t\t\t\tFROM cronograma c");
			// The IS NOT NULL guard matters: if the subquery returned even one NULL, "p.id NOT IN
			// (...)" would evaluate to NULL for every row, and the method would return nothing.
			consulta.append("  \t\t\t\t\t\t\t\t\tWHERE c.id_reporte_falla IS NOT NULL");
			consulta.append("  \t\t\t\t\t\t\t\t\tAND c.id_equipo = ?");
			consulta.append("  \t\t\t\t\t\t\t\t )");
									
			// The equipment id is bound twice because it appears in both the outer query and the
			// subquery. Placeholders are filled left to right, so these two adds must come before
			// the optional LIKE parameter. rf and its equipo id must be set; otherwise the
			// NullPointerException is caught and an empty list is returned.
			lParams.add(rf.getEquipo().getId().toString());
			lParams.add(rf.getEquipo().getId().toString());
			
			if(rf != null && rf.getDescripcionFalla() != null){
	        	if(! rf.getDescripcionFalla().trim().equals("")){
	        		// Joining fecha_falla and descripcion_falla lets one search term match either.
	        		// "motor" finds a description containing MOTOR, and a digit string can match
	        		// the stored date text.
	        		consulta.append("  AND UPPER(p.fecha_falla || p.descripcion_falla) LIKE  ? ");
	    			lParams.add("%" + rf.getDescripcionFalla().trim().toUpperCase() + "%");
	        	}
	        }
			
			consulta.append("  ORDER BY p.fecha_falla");
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					reporteFalla = new ReporteFalla();			
					reporteFalla.setId(cursor.getInt(cursor.getColumnIndex("id")));
					reporteFalla.setDescripcionFalla(cursor.getString(cursor.getColumnIndex("descripcion_falla")));
					reporteFalla.setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_falla"))));
					
					lReporteFalla.add(reporteFalla);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lReporteFalla;
	}
	
	/**
	 * Lightweight equipment lookup that returns only id, name and QR code, sorted by name. One
	 * search term matches against the name and QR code together, with optional exact filters on
	 * estado and client id. Errors are only logged, so a failure yields an empty or partial list.
	 */
	public List<Equipo> getEquiposLimitados(Context cx, Equipo pEquipo) throws Exception{
		List<Equipo> lEquipo = new ArrayList<Equipo>();
		Equipo equipo = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			consulta.append("  SELECT p.id, p.nombre_equipo, p.codigo_qr ");
			consulta.append("  FROM equipos p");			
			consulta.append("  WHERE 1=1 ");			
							
			if(pEquipo != null && pEquipo.getNombreEquipo() != null){
	        	if(! pEquipo.getNombreEquipo().trim().equals("")){
	        		// In SQLite, || with a NULL operand yields NULL, so equipment whose codigo_qr
	        		// is NULL never matches the search term, even when the name contains it.
	        		consulta.append("  AND UPPER(p.nombre_equipo || p.codigo_qr ) LIKE  ? ");
	    			lParams.add("%" + pEquipo.getNombreEquipo().trim().toUpperCase() + "%");
	        	}
	        }
			
			if(pEquipo != null && pEquipo.getEstado() != null){
	        	if(! pEquipo.getEstado().trim().equals("")){
	        		consulta.append("  AND p.estado = ?   ");
	    			lParams.add(pEquipo.getEstado().trim());
	        	}
	        }
			
			// The client id filter has no blank check because it is an Integer: any non-null id is
			// applied.
			if(pEquipo != null && pEquipo.getCliente() != null && pEquipo.getCliente().getId() != null){
	        		consulta.append("  AND p.id_cliente = ?   ");
	    			lParams.add(pEquipo.getCliente().getId().toString());	        	
	        }
			
			consulta.append("  ORDER BY p.nombre_equipo");
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					equipo = new Equipo();			
					equipo.setId(cursor.getInt(cursor.getColumnIndex("id")));
					equipo.setNombreEquipo(cursor.getString(cursor.getColumnIndex("nombre_equipo")));
					equipo.setCodigoQr(cursor.getString(cursor.getColumnIndex("codigo_qr")));
					
					lEquipo.add(equipo);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lEquipo;
	}
	
	/**
	 * Client lookup that returns every mapped column, including clave. One search term is matched
	 * case-insensitively against nit, name and location combined, with an optional exact
	 * estado_vigencia filter. Errors are only logged, so a failure yields an empty or partial
	 * list.
	 */
	public List<Cliente> getClientesLimitados(Context cx, Cliente pCliente) throws Exception{
		List<Cliente> lCliente = new ArrayList<Cliente>();
		Cliente cliente = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			consulta.append("  SELECT *");
			consulta.append("  FROM clientes p");			
			consulta.append("  WHERE 1=1 ");			
							
			if(pCliente != null && pCliente.getCliente() != null){
	        	if(! pCliente.getCliente().trim().equals("")){
	        		// As with the equipment search, a NULL in nit, cliente or ubicacion makes the
	        		// concatenation NULL, so that client cannot match the search term.
	        		consulta.append("  AND UPPER(p.nit || p.cliente || p.ubicacion) LIKE  ? ");
	    			lParams.add("%" + pCliente.getCliente().trim().toUpperCase() + "%");
	        	}
	        }

			if(pCliente != null && pCliente.getEstadoVigencia() != null){
	        	if(! pCliente.getEstadoVigencia().trim().equals("")){
	        		consulta.append("  AND p.estado_vigencia = ?   ");
	    			lParams.add(pCliente.getEstadoVigencia().trim());
	        	}
	        }						
			
			consulta.append("  ORDER BY p.cliente, p.ubicacion");
						
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					cliente = new Cliente();			
					cliente.setId(cursor.getInt(cursor.getColumnIndex("id")));
					cliente.setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
					cliente.setNit(cursor.getString(cursor.getColumnIndex("nit")));
					cliente.setRepresentante(cursor.getString(cursor.getColumnIndex("representante")));
					cliente.setCorreoElectronico(cursor.getString(cursor.getColumnIndex("correo_electronico")));
					cliente.setClave(cursor.getString(cursor.getColumnIndex("clave")));
					cliente.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
					cliente.setDireccionFisica(cursor.getString(cursor.getColumnIndex("direccion_fisica")));
					cliente.setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
					cliente.setCargo(cursor.getString(cursor.getColumnIndex("cargo")));
					cliente.setEstadoVigencia(cursor.getString(cursor.getColumnIndex("estado_vigencia")));
					cliente.setInformeMantenimiento(cursor.getString(cursor.getColumnIndex("informe_mantenimiento")));
					cliente.setReporteFallas(cursor.getString(cursor.getColumnIndex("reporte_fallas")));
					cliente.setCronograma(cursor.getString(cursor.getColumnIndex("cronograma")));
					cliente.setHojaVida(cursor.getString(cursor.getColumnIndex("hoja_vida")));
					cliente.setIndicadoresGestion(cursor.getString(cursor.getColumnIndex("indicadores_gestion")));
					
					lCliente.add(cliente);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lCliente;
	}
	
	/**
	 * Lists fault reports with their equipment and client, filtered by report id, by technician,
	 * and by a comma-separated cronograma list. For each row it then runs the
	 * getCronograma(SQLiteDatabase, ReporteFalla) lookup on the same connection, to flag whether a
	 * cronograma is assigned and, if so, to copy its send date and day count. Errors are only
	 * logged, so a failure yields an empty or partial list.
	 */
	public List<ReporteFalla> getReportesFallas(Context cx,ReporteFalla rf,Tecnico t) throws Exception{
		List<ReporteFalla> lReporteFalla = new ArrayList<ReporteFalla>();
		ReporteFalla objReporteFalla = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			// Equipment and client columns that would collide get aliases
			// (estado_vigencia_equipo). The client id is read from e.id_cliente, because p has no
			// direct link to the client.
			consulta.append("  SELECT p.*, c.nit, c.cliente, c.ubicacion, c.estado_vigencia, e.codigo_qr, e.nombre_equipo, e.estado estado_vigencia_equipo, e.id_cliente, c.representante, c.firma, c.cargo");
			consulta.append("  FROM reporte_fallas p");			
			consulta.append("  INNER JOIN equipos e ON p.id_equipo = e.id");
			consulta.append("  INNER JOIN clientes c ON e.id_cliente = c.id");
			consulta.append("  WHERE 1=1 ");
			
			if(rf != null && rf.getId() != null){
				consulta.append("  AND p.id =  ? ");
				lParams.add(rf.getId().toString());
			}
			
			if(t != null && t.getId() != null){				
				// The technician filter has two branches. Negative-id reports belonging to the
				// technician qualify unless a cronograma that references them has a send date.
				// Positive-id reports qualify when referenced by a cronograma of that technician
				// whose estado is not 'I' and which has no send date. Both placeholders take the
				// technician id, added in that order below.
				consulta.append(" AND ( (p.id < 0 AND id_tecnico = ? AND p.id NOT IN(SELECT cr2.id_reporte_falla FROM cronograma cr2 WHERE cr2.id_reporte_falla IS NOT NULL AND cr2.fecha_envio_servidor IS NOT NULL) )   ");
				consulta.append("       OR ");
				consulta.append("       ( p.id > 0 AND p.id IN( ");
				consulta.append(" \t\t\t            SELECT cr.id_reporte_falla FROM cronograma cr  ");
				consulta.append(" \t\t\t            WHERE cr.id_tecnico = ?");
				consulta.append(" \t\t                AND cr.id_reporte_falla IS NOT NULL AND  cr.estado <> 'I' AND cr.fecha_envio_servidor IS NULL");
				consulta.append("                        ) ");
				consulta.append("       ) ");
				consulta.append("      ) ");
				
				lParams.add(t.getId().toString());
				lParams.add(t.getId().toString());
				
			}

			// With a cronograma list, only reports referenced by one of those cronogramas are
			// kept. NULL report ids in the subquery are harmless here, because IN, unlike NOT IN,
			// just ignores them.
			if(rf != null && rf.gettSartaCronogramas() != null && ! rf.gettSartaCronogramas().trim().equals("") ){
				consulta.append("  AND p.id IN(");				
				consulta.append(" \t\t\t            SELECT cr.id_reporte_falla FROM cronograma cr  ");
				consulta.append(" \t\t\t            WHERE  cr.id IN(" + rf.gettSartaCronogramas() + ")");
				consulta.append("            )");
			}else{
				// Newest faults first, then by client and equipment name; this ordering is skipped
				// when the list filter is used.
				consulta.append("  ORDER BY p.fecha_falla DESC, c.cliente, e.nombre_equipo");
			}
	        
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objReporteFalla = new ReporteFalla();			
					objReporteFalla.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objReporteFalla.setDescripcionFalla(cursor.getString(cursor.getColumnIndex("descripcion_falla")));
					objReporteFalla.setConceptoCierreManual(cursor.getString(cursor.getColumnIndex("concepto_cierre_manual")));
					objReporteFalla.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
					objReporteFalla.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_atencion"))));
					objReporteFalla.setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_falla"))));
					objReporteFalla.setArchivo(cursor.getBlob(cursor.getColumnIndex("archivo")));
					
					objReporteFalla.getEquipo().setId(cursor.getInt(cursor.getColumnIndex("id_equipo")));
					objReporteFalla.getEquipo().setNombreEquipo(cursor.getString(cursor.getColumnIndex("nombre_equipo")));
					objReporteFalla.getEquipo().setEstado(cursor.getString(cursor.getColumnIndex("estado_vigencia_equipo")));
					objReporteFalla.getEquipo().setCodigoQr(cursor.getString(cursor.getColumnIndex("codigo_qr")));
						
					objReporteFalla.getEquipo().getCliente().setNit(cursor.getString(cursor.getColumnIndex("nit")));
					objReporteFalla.getEquipo().getCliente().setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
					objReporteFalla.getEquipo().getCliente().setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
					objReporteFalla.getEquipo().getCliente().setEstadoVigencia(cursor.getString(cursor.getColumnIndex("estado_vigencia")));
					objReporteFalla.getEquipo().getCliente().setId(cursor.getInt(cursor.getColumnIndex("id_cliente")));
					objReporteFalla.getEquipo().getCliente().setRepresentante(cursor.getString(cursor.getColumnIndex("representante")));
					objReporteFalla.getEquipo().getCliente().setFirma(cursor.getString(cursor.getColumnIndex("firma")));
					objReporteFalla.getEquipo().getCliente().setCargo(cursor.getString(cursor.getColumnIndex("cargo")));
					
					/*condicionar si se tiene cronograma asignado*/
					if(objReporteFalla.getId() != null){
						// Reuses the open db and runs while the outer cursor is still open; it
						// must happen before finally closes the connection. getCronograma closes
						// only its own cursor. Each report costs up to two extra queries, so the
						// time grows with the number of rows.
						Cronograma cronograma = this.getCronograma(db, objReporteFalla);

						// The flag is set to false first, so every report carries an explicit
						// value and becomes true only when a non-'I' cronograma references it.
						objReporteFalla.settConCronogramaAsinado(false);
						
						if(cronograma != null){
							objReporteFalla.settConCronogramaAsinado(true);
							
							// The send date and day count are copied only when the lookup found a
							// cronograma sent within the last day; otherwise they stay unset on
							// the report.
							if(cronograma.getFechaEnvioServidor() !=null){
								objReporteFalla.settFechaEnvioServidor(cronograma.getFechaEnvioServidor());
								objReporteFalla.settDiasEnvioServidor(cronograma.gettDiasEnvioServidor());
							}
						}
					}
					
					lReporteFalla.add(objReporteFalla);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lReporteFalla;
	}
	
	/**
	 * Returns the reports referenced by the cronogramas in rf's comma-separated list, with only
	 * the report's own columns and equipment id. rf must be non-null, or the exception is caught
	 * and an empty list returned. A null list becomes the text "IN(null)" and matches nothing.
	 * Errors are only logged.
	 */
	public List<ReporteFalla> getReportesFallasEspecial(Context cx,ReporteFalla rf) throws Exception{
		List<ReporteFalla> lReporteFalla = new ArrayList<ReporteFalla>();
		ReporteFalla objReporteFalla = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			consulta.append("  SELECT p.*");	
			consulta.append("  FROM reporte_fallas p");
			// Because of the INNER JOIN, a report referenced by two listed cronogramas appears
			// twice in the result.
			consulta.append("  INNER JOIN cronograma cr ON cr.id_reporte_falla = p.id");			
			consulta.append("  WHERE cr.id IN(" + rf.gettSartaCronogramas() + ") ");						
			
	        // No parameter is ever added here, so params stays null and the query runs with no
	        // bind arguments.
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objReporteFalla = new ReporteFalla();			
					objReporteFalla.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objReporteFalla.setDescripcionFalla(cursor.getString(cursor.getColumnIndex("descripcion_falla")));
					objReporteFalla.setConceptoCierreManual(cursor.getString(cursor.getColumnIndex("concepto_cierre_manual")));
					objReporteFalla.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
					objReporteFalla.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_atencion"))));
					objReporteFalla.setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_falla"))));
					objReporteFalla.setArchivo(cursor.getBlob(cursor.getColumnIndex("archivo")));
					
					objReporteFalla.getEquipo().setId(cursor.getInt(cursor.getColumnIndex("id_equipo")));
					
					lReporteFalla.add(objReporteFalla);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lReporteFalla;
	}
	
	
	/**
	 * Lists cronograma rows that have no send date and whose estado is not 'I'. Each row comes
	 * with its equipment, client, technician and, when present, the linked fault report. Optional
	 * filters cover id, technician, quick attention by QR code within today's tolerance window,
	 * the ready-to-send estado, and a comma-separated id list. Errors are only logged, so a
	 * failure yields an empty or partial list.
	 */
	public List<Cronograma> getCronograma(Context cx,Cronograma cronograma) throws Exception{
		List<Cronograma> lCronograma = new ArrayList<Cronograma>();
		Cronograma objCronograma = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;	
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			consulta.append("  SELECT p.*, c.nit, c.cliente, c.ubicacion, c.estado_vigencia, e.codigo_qr, e.nombre_equipo, e.estado estado_vigencia_equipo, t.nombres, t.documento, e.id_cliente, c.representante, c.firma, c.cargo, t.cargo cargo_tecnico, t.firma firma_tecnico, p.id_reporte_falla, r.fecha_falla, r.descripcion_falla, r.fecha_atencion,");
			// julianday gives fractional days and the cast truncates toward zero. Sent 36 hours
			// earlier gives 1.5, stored as 1. A NULL fecha_envio_servidor makes the whole
			// expression NULL. julianday('now') is in UTC.
			consulta.append("        CAST ((julianday('now') - julianday(p.fecha_envio_servidor)) as integer) dias_envio_servidor ");
			consulta.append("  FROM cronograma p");
			consulta.append("  INNER JOIN equipos e ON p.id_equipo = e.id");
			consulta.append("  INNER JOIN clientes c ON e.id_cliente = c.id");
			// The join to tecnicos is INNER, so a cronograma whose technician row is missing is
			// left out. The report join is LEFT, so cronogramas without a fault report still
			// appear, with NULL report columns.
			consulta.append("  INNER JOIN tecnicos t ON p.id_tecnico = t.id");
			consulta.append("  LEFT  JOIN reporte_fallas r ON p.id_reporte_falla = r.id");
			// SQLite lets WHERE refer to the SELECT alias. Requiring dias_envio_servidor IS NULL
			// keeps only cronogramas whose send date is NULL or cannot be read as a date.
			consulta.append("  WHERE 1=1  AND dias_envio_servidor IS NULL");
			consulta.append("  AND p.estado <> 'I'");
								
			if(cronograma != null && cronograma.getId() != null){
				consulta.append(" AND p.id = ? ");
				lParams.add(cronograma.getId().toString());
			}
			
			if(cronograma != null && cronograma.getTecnico() != null && cronograma.getTecnico().getId() != null){
				consulta.append(" AND p.id_tecnico = ? ");
				lParams.add(cronograma.getTecnico().getId().toString());
			}
			
			// The quick-attention filter applies only when tAtencionRapida equals IConstantes.SI
			// and the equipment QR code is non-blank. It then matches the QR code
			// case-insensitively and requires today to fall inside the fecha_desde_holgura to
			// fecha_hasta_holgura window.
			if(cronograma != null && cronograma.gettAtencionRapida() != null && cronograma.gettAtencionRapida().equals(IConstantes.SI) && cronograma.getEquipo() != null && cronograma.getEquipo().getCodigoQr() != null){
				if(! cronograma.getEquipo().getCodigoQr().trim().equals("")){
	        		consulta.append(" AND UPPER(e.codigo_qr) = ? ");
	    			lParams.add(cronograma.getEquipo().getCodigoQr().trim().toUpperCase());
	    			// solo cronogramas cuya holgura incluye la fecha actual
	    			consulta.append(" AND ? >= p.fecha_desde_holgura  AND  ? <= p.fecha_hasta_holgura ");
	    			// The date from newDateColombia, formatted by getFechaUniversal, is bound
	    			// twice, once for each bound of the window. Both comparisons are between this
	    			// text and the stored columns, so they order correctly only if the stored
	    			// values use the same format.
	    			Date dConsulta = new ConsultarMetodosGenerales().newDateColombia(); 
	    			lParams.add(new ConsultarMetodosGenerales().getFechaUniversal(dConsulta));
	    			lParams.add(new ConsultarMetodosGenerales().getFechaUniversal(dConsulta));	        		
	        	}	        	
			}
			
			// Placeholders are filled in the order they are appended: id, technician, QR code, the
			// two dates, then this estado value. Any new filter must add its parameter at the same
			// point where its SQL is appended.
			if( cronograma != null && cronograma.gettPosibleEnvio() != null && cronograma.gettPosibleEnvio().equals(IConstantes.SI) ){
				consulta.append(" AND p.estado = ? ");
				consulta.append(" AND dias_envio_servidor IS NULL");
				lParams.add(IConstantes.ESTADO_ATENDIDO_TECNICO);
			}
			
			// Same list convention as in getMaterialesFotograficos; the newest programming date
			// comes first only when no list is given.
			if(cronograma != null && cronograma.gettSartaCronogramas() != null && ! cronograma.gettSartaCronogramas().trim().equals("") ){
				consulta.append("  AND p.id IN(" + cronograma.gettSartaCronogramas() + ") ");				
			}else{
				consulta.append(" ORDER BY p.fecha_programacion DESC, c.cliente, e.nombre_equipo");
			}
			
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }			
			
			cursor = db.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					objCronograma = new Cronograma();								
					objCronograma.setId(cursor.getInt(cursor.getColumnIndex("id")));
					objCronograma.setCosto(new ConsultarMetodosGenerales().getBigDecimal(cursor.getString(cursor.getColumnIndex("costo"))));
					objCronograma.setDuracion(cursor.getInt(cursor.getColumnIndex("duracion")));
					objCronograma.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
					objCronograma.setTipoMantenimiento(cursor.getString(cursor.getColumnIndex("tipo_mantenimiento")));
					// Window and programming dates are parsed as dates with getFechaUniversal,
					// while approval and attention times are parsed as date-times with
					// getFechaHoraUniversal.
					objCronograma.setFechaDesdeHolgura(new ConsultarMetodosGenerales().getFechaUniversal(cursor.getString(cursor.getColumnIndex("fecha_desde_holgura"))));
					objCronograma.setFechaHastaHolgura(new ConsultarMetodosGenerales().getFechaUniversal(cursor.getString(cursor.getColumnIndex("fecha_hasta_holgura"))));
					objCronograma.setFechaHoraAprobacionCliente(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_hora_aprobacion_cliente"))));
					objCronograma.setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_hora_atencion"))));
					objCronograma.setFechaProgramacion(new ConsultarMetodosGenerales().getFechaUniversal(cursor.getString(cursor.getColumnIndex("fecha_programacion"))));
					objCronograma.setHolgura(cursor.getInt(cursor.getColumnIndex("holgura")));
					objCronograma.setVersionReporte(cursor.getInt(cursor.getColumnIndex("version_reporte")));
					
					objCronograma.getEquipo().setNombreEquipo(cursor.getString(cursor.getColumnIndex("nombre_equipo")));
					objCronograma.getEquipo().setEstado(cursor.getString(cursor.getColumnIndex("estado_vigencia_equipo")));
					objCronograma.getEquipo().setCodigoQr(cursor.getString(cursor.getColumnIndex("codigo_qr")));
					objCronograma.getEquipo().setId(cursor.getInt(cursor.getColumnIndex("id_equipo")));
						
					objCronograma.getEquipo().getCliente().setNit(cursor.getString(cursor.getColumnIndex("nit")));
					objCronograma.getEquipo().getCliente().setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
					objCronograma.getEquipo().getCliente().setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
					objCronograma.getEquipo().getCliente().setEstadoVigencia(cursor.getString(cursor.getColumnIndex("estado_vigencia")));
					objCronograma.getEquipo().getCliente().setId(cursor.getInt(cursor.getColumnIndex("id_cliente")));
					objCronograma.getEquipo().getCliente().setRepresentante(cursor.getString(cursor.getColumnIndex("representante")));
					objCronograma.getEquipo().getCliente().setFirma(cursor.getString(cursor.getColumnIndex("firma")));
					objCronograma.getEquipo().getCliente().setCargo(cursor.getString(cursor.getColumnIndex("cargo")));
					
					objCronograma.getTecnico().setId(cursor.getInt(cursor.getColumnIndex("id_tecnico")));
					objCronograma.getTecnico().setNombres(cursor.getString(cursor.getColumnIndex("nombres")));
					objCronograma.getTecnico().setDocumento(cursor.getString(cursor.getColumnIndex("documento")));
					objCronograma.getTecnico().setCargo(cursor.getString(cursor.getColumnIndex("cargo_tecnico")));
					objCronograma.getTecnico().setFirma(cursor.getString(cursor.getColumnIndex("firma_tecnico")));
					
					// These columns come from the LEFT-joined report, so for a cronograma without
					// a report they are NULL.
					objCronograma.getReporteFalla().setId(cursor.getInt(cursor.getColumnIndex("id_reporte_falla")));
					objCronograma.getReporteFalla().setDescripcionFalla(cursor.getString(cursor.getColumnIndex("descripcion_falla")));
					objCronograma.getReporteFalla().setFechaFalla(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_falla"))));
					objCronograma.getReporteFalla().setFechaHoraAtencion(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_atencion"))));
					
					objCronograma.setFechaEnvioServidor(new ConsultarMetodosGenerales().getFechaUniversal(cursor.getString(cursor.getColumnIndex("fecha_envio_servidor"))));
					objCronograma.settDiasEnvioServidor(cursor.getInt(cursor.getColumnIndex("dias_envio_servidor")));
					objCronograma.settEliminadoEspecial(cursor.getString(cursor.getColumnIndex("eliminado_especial")));
					
					lCronograma.add(objCronograma);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lCronograma;
	}
	
	/**
	 * Returns null when rf or its id is null, or when no cronograma with estado other than 'I'
	 * references the report. Otherwise it returns a marker Cronograma whose send date and day
	 * count are filled only if a referencing cronograma is unsent or was sent less than one day
	 * before. It runs on the caller's connection and closes only its own cursors, leaving bd open.
	 */
	public Cronograma getCronograma(SQLiteDatabase bd,ReporteFalla rf) throws Exception{
		Cronograma objCronograma = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;				
		Cursor cursor = null;
		
		
		if(rf == null){
			return null;
		}
				
		try{
			if(rf.getId() == null){
				return null;
			}	
			
			// The first query only checks existence; the selected id is not read.
			consulta.append("  SELECT p.id");
			consulta.append("  FROM cronograma p");			
			consulta.append("  WHERE 1=1 AND p.id_reporte_falla IS NOT NULL");
			consulta.append("  AND p.estado <> 'I'");
							
			if(rf != null && rf.getId() != null){
				consulta.append("  AND p.id_reporte_falla = ? ");
				lParams.add(rf.getId().toString());
			}
			
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }
	        
	        cursor = bd.rawQuery(consulta.toString(),params);
			if(cursor != null && cursor.moveToNext()){				
				// id ficticio: solo indica que el reporte tiene cronograma asignado
				objCronograma = new Cronograma();
				objCronograma.setId(-9999);
				
				// Fresh list and builder so the second query does not carry over the first one's
				// SQL or parameter.
				lParams = new ArrayList<Object>();
				consulta = new StringBuilder();
				consulta.append("  SELECT p.fecha_envio_servidor,");
				consulta.append("        CAST ((julianday('now') - julianday(p.fecha_envio_servidor)) as integer) dias_envio_servidor ");
				consulta.append("  FROM cronograma p");
				// "between 0 and 0" keeps rows whose day difference truncates to zero, alongside
				// unsent rows. Sent 5 hours ago gives 0.21, cast to 0: the row is kept and its
				// date copied. Sent 30 hours ago gives 1: the row is dropped and the date stays
				// unset. When several rows match, whichever comes first is used.
				consulta.append("  WHERE 1=1 AND p.id_reporte_falla IS NOT NULL AND (dias_envio_servidor IS NULL OR (dias_envio_servidor >=0 AND dias_envio_servidor <=0))");
				consulta.append("  AND p.estado <> 'I'");
				consulta.append("  AND p.id_reporte_falla = ? ");
												
				lParams.add(rf.getId().toString());				

		        if(lParams.size() > 0){
		        	params = lParams.toArray(new String[0]);
		        }
		        
				// The first cursor is closed before the variable is reassigned, since finally only
				// closes the last cursor held.
				cursor.close();
				cursor = bd.rawQuery(consulta.toString(),params);
				if(cursor != null && cursor.moveToNext()){
					objCronograma.setFechaEnvioServidor(new ConsultarMetodosGenerales().getFechaUniversal(cursor.getString(cursor.getColumnIndex("fecha_envio_servidor"))));
					objCronograma.settDiasEnvioServidor(cursor.getInt(cursor.getColumnIndex("dias_envio_servidor")));
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{
			if(cursor != null) cursor.close();
		}
		
		return objCronograma;
	}

	
	/**
	 * Reads every row of fechas_actualizacion_info, parsing each column into a date-time with
	 * getFechaHoraUniversal. It opens and closes its own connection. Errors are only logged, so an
	 * empty list can mean either an empty table or a failure.
	 */
	public List<FechaActualizacionInformacion> getFechasActualizacion(Context cx) throws Exception{
		List<FechaActualizacionInformacion> lFechaActualizacionInformacion = new ArrayList<FechaActualizacionInformacion>();
		FechaActualizacionInformacion fechaActualizacionInformacion = null;
		StringBuilder consulta = new StringBuilder();
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			consulta.append("  SELECT *");
			consulta.append("  FROM fechas_actualizacion_info p");
						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			cursor = db.rawQuery(consulta.toString(),null);
			if(cursor != null){				
				while(cursor.moveToNext()){
					fechaActualizacionInformacion = new FechaActualizacionInformacion();
					fechaActualizacionInformacion.setId(cursor.getString(cursor.getColumnIndex("id")));
					fechaActualizacionInformacion.setClientes(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clientes"))));			
					fechaActualizacionInformacion.setClasesSoportesBiomedicos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clases_soportes_biomedicos"))));			
					fechaActualizacionInformacion.setClasificacionesBiomedicas(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clasificaciones_biomedicas"))));			
					fechaActualizacionInformacion.setClasificacionesRiesgo(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clasificaciones_riesgo"))));			
					fechaActualizacionInformacion.setEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("equipos"))));			
					fechaActualizacionInformacion.setFotosEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fotos_equipos"))));			
					fechaActualizacionInformacion.setReporteFallas(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("reporte_fallas"))));			
					fechaActualizacionInformacion.setCronograma(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("cronograma"))));			
					fechaActualizacionInformacion.setActividadesInformeEquipo(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("actividades_informe_equipo"))));			
					fechaActualizacionInformacion.setFechaDescargaServidor(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_descarga_servidor"))));			
					lFechaActualizacionInformacion.add(fechaActualizacionInformacion);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lFechaActualizacionInformacion;
	}
	
	/**
	 * Same query and mapping as getFechasActualizacion(Context). The difference is that errors are
	 * rethrown wrapped and not logged, so a caller can tell a failure from an empty table.
	 */
	public List<FechaActualizacionInformacion> getFechasActualizacionEspecial(Context cx) throws Exception{
		List<FechaActualizacionInformacion> lFechaActualizacionInformacion = new ArrayList<FechaActualizacionInformacion>();
		FechaActualizacionInformacion fechaActualizacionInformacion = null;
		StringBuilder consulta = new StringBuilder();
		SQLiteDatabase db = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
				
		try{						
			consulta.append("  SELECT *");
			consulta.append("  FROM fechas_actualizacion_info p");
						
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			
			cursor = db.rawQuery(consulta.toString(),null);
			if(cursor != null){				
				while(cursor.moveToNext()){
					fechaActualizacionInformacion = new FechaActualizacionInformacion();
					fechaActualizacionInformacion.setId(cursor.getString(cursor.getColumnIndex("id")));
					fechaActualizacionInformacion.setClientes(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clientes"))));			
					fechaActualizacionInformacion.setClasesSoportesBiomedicos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clases_soportes_biomedicos"))));			
					fechaActualizacionInformacion.setClasificacionesBiomedicas(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clasificaciones_biomedicas"))));			
					fechaActualizacionInformacion.setClasificacionesRiesgo(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clasificaciones_riesgo"))));			
					fechaActualizacionInformacion.setEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("equipos"))));			
					fechaActualizacionInformacion.setFotosEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fotos_equipos"))));			
					fechaActualizacionInformacion.setReporteFallas(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("reporte_fallas"))));			
					fechaActualizacionInformacion.setCronograma(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("cronograma"))));			
					fechaActualizacionInformacion.setActividadesInformeEquipo(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("actividades_informe_equipo"))));			
					fechaActualizacionInformacion.setFechaDescargaServidor(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_descarga_servidor"))));			
					lFechaActualizacionInformacion.add(fechaActualizacionInformacion);
				}
			}
		}catch(Exception e){
			throw new Exception(e);
	    }finally{					    	
	    	if(cursor != null) cursor.close();db.close();bd.close();
		}					
		
		return lFechaActualizacionInformacion;
	}
	
	/**
	 * Collects the highest local id of each synced table into one MaximoIdTablas. For
	 * reporte_fallas and cronograma, the maximum is limited to rows tied to technician valor. Each
	 * field starts at 0, so a table whose query is never reached because of an earlier error
	 * reports 0. Errors are only logged.
	 */
	public MaximoIdTablas getMaximoIdTablasLocales(Context cx, Integer valor) throws Exception{		
		MaximoIdTablas maximoIdTablas =  new MaximoIdTablas();				
		List<Object> lParams = null;
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null;
		
		try{
			maximoIdTablas.setClientes(0);
			maximoIdTablas.setClasesSoportesBiomedicos(0);
			maximoIdTablas.setClasificacionesBiomedicas(0);
			maximoIdTablas.setClasificacionesRiesgo(0);
			maximoIdTablas.setEquipos(0);
			maximoIdTablas.setFotosEquipos(0);
			maximoIdTablas.setReporteFallas(0);
			maximoIdTablas.setCronograma(0);
			maximoIdTablas.setActividadesInformeEquipo(0);
			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM clientes p";
			// params is still null at this point, so the six unfiltered MAX queries run without
			// bind arguments.
			cursor = db.rawQuery(sql,params);			
			Integer maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setClientes(maximo);
			}
			
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM clases_soportes_biomedicos p";
			// Each step closes the previous cursor before reusing the variable, so only one cursor
			// is open at a time.
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setClasesSoportesBiomedicos(maximo);
			}
			
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM clasificaciones_biomedicas p";
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setClasificacionesBiomedicas(maximo);
			}
			
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM clasificaciones_riesgo p";
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setClasificacionesRiesgo(maximo);
			}
			
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM equipos p";
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setEquipos(maximo);
			}
			
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM fotos_equipos p";
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setFotosEquipos(maximo);
			}
			
			lParams = new ArrayList<Object>();
			sql = "";
			// This implicit join counts only reports referenced by a cronograma of technician
			// valor. If valor is null, toString throws, and reporteFallas, cronograma and
			// actividadesInformeEquipo keep their preset 0.
			sql += " SELECT MAX(p.id) AS maximo FROM reporte_fallas p, cronograma c WHERE p.id = c.id_reporte_falla AND c.id_tecnico = ?";				
			lParams.add(valor.toString());
			if(lParams.size() > 0){
				params = lParams.toArray(new String[0]);
				lParams = null;
			}else{
				params = null;
			}
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setReporteFallas(maximo);
			}
			
			lParams = new ArrayList<Object>();
			sql = "";
			// Maximum cronograma id among the technician's rows only, bound with the same valor.
			sql += " SELECT MAX(p.id) AS maximo FROM cronograma p WHERE p.id_tecnico = ?";				
			lParams.add(valor.toString());
			if(lParams.size() > 0){
				params = lParams.toArray(new String[0]);
				lParams = null;
			}else{
				params = null;
			}
			cursor.close();
			cursor = db.rawQuery(sql,params);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setCronograma(maximo);
			}
			
			sql = "";
			sql += " SELECT MAX(p.id) AS maximo FROM actividades_informe_equipo p";
			cursor.close();
			// null is passed explicitly because params still holds the technician id from the
			// previous query. This SQL has no placeholder, and Android rejects bind arguments
			// beyond the statement's parameter count.
			cursor = db.rawQuery(sql,null);
			maximo = 0;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getInt(cursor.getColumnIndex("maximo"));
				maximoIdTablas.setActividadesInformeEquipo(maximo);
			}									
					
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{		    	
			cursor.close();db.close();bd.close();
		}
				
		return maximoIdTablas;
	}
	
	/**
	 * Returns the latest send date of technician valor's cronogramas and the latest download date
	 * recorded in fechas_actualizacion_info. MAX compares the stored values as SQLite orders them,
	 * which for text is string order. Errors are only logged, so fields may stay unset.
	 */
	public InformacionFechas getInformacionFechas(Context cx,Integer valor) throws Exception{		
		InformacionFechas informacionFechas = new InformacionFechas();				
		List<Object> lParams = null;
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null; 
		
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();			
			
			lParams = new ArrayList<Object>();
			sql = "";
			// An aggregate always returns one row, so setUltimoEnvio runs even when the technician
			// has never sent anything; the value parsed then comes from the NULL maximum.
			sql += " SELECT MAX(p.fecha_envio_servidor) AS maximo FROM cronograma p WHERE p.fecha_envio_servidor IS NOT NULL AND p.id_tecnico = ?";				
			lParams.add(valor.toString());
			if(lParams.size() > 0){
				params = lParams.toArray(new String[0]);
				lParams = null;
			}else{
				params = null;
			}			
			
			cursor = db.rawQuery(sql,params);
			
			String maximo = null;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getString(cursor.getColumnIndex("maximo"));
				informacionFechas.setUltimoEnvio(new ConsultarMetodosGenerales().getFechaHoraUniversal(maximo));				
			}						
			
			sql = "";
			// No bind arguments are needed here, so null is passed instead of the technician's
			// params.
			sql += " SELECT MAX(p.fecha_descarga_servidor) AS maximo FROM fechas_actualizacion_info p WHERE p.fecha_descarga_servidor IS NOT NULL";
			cursor.close();
			cursor = db.rawQuery(sql,null);			
			maximo = null;
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getString(cursor.getColumnIndex("maximo"));
				informacionFechas.setUltimaDescarga(new ConsultarMetodosGenerales().getFechaHoraUniversal(maximo));		
			}
					
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{		    	
			if(cursor != null) cursor.close();db.close();bd.close();
		}
				
		return informacionFechas;
	}
	
	/**
	 * Same two dates as getInformacionFechas, obtained by sorting instead of MAX. When nothing
	 * matches, the cursor is empty and the setter is never called, so the field keeps its default;
	 * the aggregate version always receives a row.
	 */
	public InformacionFechas getInformacionUltimaSinMax(Context cx,Integer valor) throws Exception{		
		InformacionFechas informacionFechas = new InformacionFechas();				
		List<Object> lParams = null;
		String sql = "";		
		SQLiteDatabase db = null;
		String[] params = null;
		ConexionSQLite bd = null;
		Cursor cursor = null; 
		
		try{			
			bd = new ConexionSQLite(cx);
			db = bd.getReadableDatabase();			
			
			lParams = new ArrayList<Object>();
			sql = "";
			// ORDER BY ... DESC LIMIT 1 picks the greatest stored send date of the technician.
			sql += " SELECT p.fecha_envio_servidor AS maximo FROM cronograma p WHERE p.fecha_envio_servidor IS NOT NULL AND p.id_tecnico = ? ORDER BY p.fecha_envio_servidor DESC LIMIT 1";				
			lParams.add(valor.toString());
			if(lParams.size() > 0){
				params = lParams.toArray(new String[0]);
				lParams = null;
			}else{
				params = null;
			}			
			
			cursor = db.rawQuery(sql,params);
			
			String maximo = null;			
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getString(cursor.getColumnIndex("maximo"));
				informacionFechas.setUltimoEnvio(new ConsultarMetodosGenerales().getFechaHoraUniversal(maximo));				
			}						
			
			sql = "";
			// No ORDER BY here, so LIMIT 1 returns whichever non-null download date SQLite yields
			// first, not necessarily the latest.
			sql += " SELECT p.fecha_descarga_servidor AS maximo FROM fechas_actualizacion_info p WHERE p.fecha_descarga_servidor IS NOT NULL LIMIT 1";
			cursor.close();
			cursor = db.rawQuery(sql,null);			
			maximo = null;
			if(cursor != null && cursor.moveToNext()){
				maximo = cursor.getString(cursor.getColumnIndex("maximo"));
				informacionFechas.setUltimaDescarga(new ConsultarMetodosGenerales().getFechaHoraUniversal(maximo));		
			}
					
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{		    	
			if(cursor != null) cursor.close();db.close();bd.close();
		}
				
		return informacionFechas;
	}
	
	/**
	 * Reads technicians on the caller's connection, which it leaves open. Optional filters: exact
	 * id, e-mail compared case-insensitively, clave compared exactly after trimming, and
	 * estado_vigencia. Results are ordered by name. Errors are only logged, so a failure yields an
	 * empty or partial list.
	 */
	public List<Tecnico> getTecnicos(SQLiteDatabase bd,Tecnico tpt) throws Exception{
		List<Tecnico> lTecnico = new ArrayList<Tecnico>();
		Tecnico tecnico = null;
		List<Object> lParams = new ArrayList<Object>();
		StringBuilder consulta = new StringBuilder();
		String[] params = null;					
		Cursor cursor = null;
				
		try{			
			consulta.append("  SELECT *");
			consulta.append("  FROM tecnicos p");
			consulta.append("  WHERE 1=1 ");
								
			if(tpt != null && tpt.getId() != null){
				consulta.append("  AND p.id = ?");
				lParams.add(tpt.getId().toString());
			}
			
			// Blank e-mail, clave or estado values are treated as absent. When several are set
			// they combine with AND, so an e-mail plus a clave yields only the row matching both.
			if(tpt != null && tpt.getCorreoElectronico() != null){
					if(! tpt.getCorreoElectronico().trim().equals("")){
						consulta.append("  AND UPPER(p.correo_electronico) = ?");
						lParams.add(tpt.getCorreoElectronico().trim().toUpperCase());
					}
	        }
			
			if(tpt != null && tpt.getClave() != null){
				if(! tpt.getClave().trim().equals("")){
					// clave is compared with the supplied trimmed text exactly as stored, so the
					// comparison is case-sensitive, unlike the e-mail.
					consulta.append("  AND p.clave = ?");
					lParams.add(tpt.getClave().trim());
				}
			}
			
			if(tpt != null && tpt.getEstadoVigencia() != null){
				if(! tpt.getEstadoVigencia().trim().equals("")){
					consulta.append("  AND p.estado_vigencia = ?");
					lParams.add(tpt.getEstadoVigencia().trim());
				}
			}			
			
			consulta.append("  ORDER BY nombres");
			
	        if(lParams.size() > 0){
	        	params = lParams.toArray(new String[0]);
	        }
	        
	        cursor = bd.rawQuery(consulta.toString(),params);
			if(cursor != null){				
				while(cursor.moveToNext()){
					tecnico = new Tecnico();			
					tecnico.setId(cursor.getInt(cursor.getColumnIndex("id")));
					tecnico.setNombres(cursor.getString(cursor.getColumnIndex("nombres")));
					tecnico.setCorreoElectronico(cursor.getString(cursor.getColumnIndex("correo_electronico")));
					tecnico.setClave(cursor.getString(cursor.getColumnIndex("clave")));
					tecnico.setEstadoVigencia(cursor.getString(cursor.getColumnIndex("estado_vigencia")));					
					tecnico.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
					tecnico.setDocumento(cursor.getString(cursor.getColumnIndex("documento")));
					tecnico.setCargo(cursor.getString(cursor.getColumnIndex("cargo")));
					tecnico.setInformeMantenimiento(cursor.getString(cursor.getColumnIndex("informe_mantenimiento")));
					tecnico.setReporteFallas(cursor.getString(cursor.getColumnIndex("reporte_fallas")));
					tecnico.setCronograma(cursor.getString(cursor.getColumnIndex("cronograma")));
					tecnico.setFirma(cursor.getString(cursor.getColumnIndex("firma")));
					
					lTecnico.add(tecnico);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{
			// Only the cursor is closed here; the connection belongs to the caller.
			if(cursor != null) cursor.close();
		}
		
		return lTecnico;
	}
	
	/**
	 * Variant of getFechasActualizacion that runs on the caller's connection and closes only its
	 * cursor, so it can be used between other operations on that connection. Errors are only
	 * logged.
	 */
	public List<FechaActualizacionInformacion> getFechasActualizacion(SQLiteDatabase bd) throws Exception{
		List<FechaActualizacionInformacion> lFechaActualizacionInformacion = new ArrayList<FechaActualizacionInformacion>();
		FechaActualizacionInformacion fechaActualizacionInformacion = null;
		StringBuilder consulta = new StringBuilder();
		Cursor cursor = null;
				
		try{						
			consulta.append("  SELECT *");
			consulta.append("  FROM fechas_actualizacion_info p");
									
			cursor = bd.rawQuery(consulta.toString(),null);
			if(cursor != null){				
				while(cursor.moveToNext()){
					fechaActualizacionInformacion = new FechaActualizacionInformacion();
					fechaActualizacionInformacion.setId(cursor.getString(cursor.getColumnIndex("id")));
					fechaActualizacionInformacion.setClientes(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clientes"))));			
					fechaActualizacionInformacion.setClasesSoportesBiomedicos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clases_soportes_biomedicos"))));			
					fechaActualizacionInformacion.setClasificacionesBiomedicas(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clasificaciones_biomedicas"))));			
					fechaActualizacionInformacion.setClasificacionesRiesgo(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("clasificaciones_riesgo"))));			
					fechaActualizacionInformacion.setEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("equipos"))));			
					fechaActualizacionInformacion.setFotosEquipos(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fotos_equipos"))));			
					fechaActualizacionInformacion.setReporteFallas(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("reporte_fallas"))));			
					fechaActualizacionInformacion.setCronograma(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("cronograma"))));			
					fechaActualizacionInformacion.setActividadesInformeEquipo(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("actividades_informe_equipo"))));			
					fechaActualizacionInformacion.setFechaDescargaServidor(new ConsultarMetodosGenerales().getFechaHoraUniversal(cursor.getString(cursor.getColumnIndex("fecha_descarga_servidor"))));			
					lFechaActualizacionInformacion.add(fechaActualizacionInformacion);
				}
			}
		}catch(Exception e){
			Log.e("sqlite",e.toString());
	    }finally{
			if(cursor != null) cursor.close();
		}
		
		return lFechaActualizacionInformacion;
	}
	
	/**
	 * Inserts one row whose columns are the map's keys. It returns true once execSQL completes,
	 * and false without touching the database when the map is null or empty. Failures are rethrown
	 * wrapped.
	 */
	public boolean insertarBD(SQLiteDatabase bd,String pTabla, Map<String, Object> pValores) throws Exception{
		 boolean conDml = false;
		 String sql = "";
		 if(pValores != null){
			 if(pValores.size() > 0){
				 try{			 
					 sql = this.armarInsert(pTabla, pValores);				 
					 // keySet() and values() of one unmodified map iterate in the same order, so
					 // placeholder i receives the value of column i. For example, a LinkedHashMap
					 // {id=-3, estado="A"} gives "INSERT INTO t(id,estado) VALUES(?,?)" with [-3,
					 // "A"].
					 bd.execSQL(sql,pValores.values().toArray());
					 conDml = true;
				 }catch(Exception e){
					 throw new Exception(e);
				 }
			 }
		 }		 
		 return conDml;		 	
	}
	
	/**
	 * Updates rows matching all the conditions, with every condition tested for equality. It
	 * returns false and does nothing unless both maps are non-empty, so an update never runs
	 * without a WHERE. Failures are rethrown wrapped.
	 */
	public boolean actualizarBD(SQLiteDatabase bd,String pTabla, Map<String, Object> pValores, Map<String, Object> pCondiciones) throws Exception{
		 boolean conDml = false;
		 String sql = "";
		 List<Object> lParams = new ArrayList<Object>();
		 
		 if(pValores != null && pCondiciones != null){
			 if(pValores.size() > 0 && pCondiciones != null){
				 if(pCondiciones.size() > 0){
					 try{					
						 // Values come before conditions because the SET placeholders precede the
						 // WHERE placeholders. {estado="I"} with {id=5} gives "UPDATE t SET
						 // estado=? WHERE id=?" bound as ["I", 5].
						 lParams.addAll(new ArrayList<Object>(pValores.values()));
						 lParams.addAll(new ArrayList<Object>(pCondiciones.values()));
						 sql = this.armarUpdate(pTabla, pValores,pCondiciones);				 
						 
						 bd.execSQL(sql, lParams.toArray());
						 conDml = true;
					 }catch(Exception e){
						 throw new Exception(e);
					 }
				 }
			 }
		 }		 
		 return conDml;		 	
	}
	
	/**
	 * Deletes rows matching all the conditions. An empty or null condition map returns false, so a
	 * DELETE without a WHERE never runs. Failures are rethrown wrapped.
	 */
	public boolean eliminarBD(SQLiteDatabase bd,String pTabla, Map<String, Object> pCondiciones) throws Exception{
		 boolean conDml = false;
		 String sql = "";
		 
		 if(pCondiciones != null){
			 if(pCondiciones.size() > 0){
				 try{			 
					 sql = this.armarDelete(pTabla, pCondiciones);				 
					 // The condition values are bound in the same key order armarDelete used to
					 // write the placeholders.
					 bd.execSQL(sql,pCondiciones.values().toArray());
					 conDml = true;
				 }catch(Exception e){
					 throw new Exception(e);
				 }
			 }
		 }		 
		 return conDml;		 	
	}
	
	/**
	 * Returns the rowid of the last successful INSERT on this connection. It must get the same db
	 * that insertarBD used, because last_insert_rowid is tracked per connection. The value is read
	 * only when the cursor has a first row; the cursor is always closed.
	 */
	public Integer getUltimoSerialTransaccion(SQLiteDatabase db) throws Exception{
		Integer ultimoSerialTransaccion = null;
				
		Cursor cursor = null;		
		cursor = db.rawQuery("SELECT last_insert_rowid()", null);
		
		
		if(cursor != null){			
			try{
				// The query yields a single row with a single column, so index 0 is read directly.
				if(cursor.moveToFirst()){
					ultimoSerialTransaccion = cursor.getInt(0);	
				}
			}catch(Exception e){
				throw new Exception(e);
			}finally{
				cursor.close();
			}
					
		}		
		return ultimoSerialTransaccion;	
	}
	
	/**
	 * Builds "INSERT INTO table(c1,c2,...) VALUES(?,?,...)" with one placeholder per key, in key
	 * order. Table and column names are concatenated as given, so they must be valid SQL
	 * identifiers. Keys {a, b} give "INSERT INTO t(a,b) VALUES(?,?)".
	 */
	private String armarInsert(String pTabla, Map<String, Object> pValores){
		String sqlEjecutaInsert = "";
		String sqlCampos        = "";
		String sqlCamposValues  = "";
		
		 try{			 
			 int iColumns = 0;
			 // The first column is written without a leading comma and every later one with ",",
			 // so three keys give "a,b,c" and "?,?,?".
			 for (String columna:pValores.keySet()) { 
				 iColumns++;
				 if(iColumns == 1){
					 sqlCampos        += columna;
					 sqlCamposValues  += "?";
				 }else{
					 sqlCampos        +=  "," + columna;
					 sqlCamposValues  +=  ",?";
				 }				 
			 }
			 sqlEjecutaInsert = "  INSERT INTO " + pTabla + "(" + sqlCampos + ")";
			 sqlEjecutaInsert += " VALUES(" + sqlCamposValues + ")";
		 }catch(Exception e){
			 Log.e("sqlite",e.toString());
		 }
		 
		 return sqlEjecutaInsert;			
	}
	
	/**
	 * Builds "UPDATE table SET c1=?, c2=? WHERE k1=? AND k2=?" in key order, so the caller must
	 * bind values first and conditions second. Values {x, y} with conditions {id} give "UPDATE t
	 * SET x=?, y=? WHERE id=?".
	 */
	private String armarUpdate(String pTabla, Map<String, Object> pValores, Map<String, Object> pCondiciones){
		String sqlEjecutaUpdate = "";
		String sqlCampos = "";
		String sqlCondiciones = "";
		
		 try{			 
			 int iColumns = 0;
			 for (String columna:pValores.keySet()){
				iColumns++;
				if(iColumns == 1){
					sqlCampos += columna + "=?";
				}else{
					sqlCampos += ", " + columna + "=?";
				}
			 }
			 
			 iColumns = 0;
			 // The counter is reset so the first condition gets " WHERE " and every later one "
			 // AND ".
			 for (String columna:pCondiciones.keySet()){
				iColumns++;				
				if(iColumns == 1){
					sqlCondiciones += " WHERE " + columna + "=?";
				}else{
					sqlCondiciones += " AND " + columna + "=?";
				}
			 }
			 
			 sqlEjecutaUpdate = "    UPDATE " + pTabla;
			 sqlEjecutaUpdate += "   SET " + sqlCampos;
			 sqlEjecutaUpdate += " " + sqlCondiciones;
		}catch(Exception e){
			 Log.e("sqlite",e.toString());
		} 		 
		
		return sqlEjecutaUpdate;
	}
	
	/**
	 * Builds "DELETE FROM table WHERE k1=? AND k2=?" with one equality placeholder per condition
	 * key, in key order. Conditions {id, estado} give "DELETE FROM t WHERE id=? AND estado=?".
	 */
	private String armarDelete(String pTabla, Map<String, Object> pCondiciones){
		String sqlEjecutaDelete = "";
		String sqlCondiciones = "";
		
		 try{			 
			 int iColumns = 0;			 
			 for (String columna:pCondiciones.keySet()) { 
				 iColumns++;
				 if(iColumns == 1){
					 sqlCondiciones  += " WHERE " + columna + "=?";
				 }else{
					 sqlCondiciones  +=  " AND " + columna + "=?";
				 }				 
			 }
			 sqlEjecutaDelete = "    DELETE FROM " + pTabla;
			 sqlEjecutaDelete += " " + sqlCondiciones;
		 }catch(Exception e){
			 Log.e("sqlite",e.toString());
		 }
		 
		 return sqlEjecutaDelete;			
	}

}
