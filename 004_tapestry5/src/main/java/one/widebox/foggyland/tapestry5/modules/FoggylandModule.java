/*
 * Tapestry IoC module that registers the library's service implementations and the default OSS
 * symbol values. bind ties each service interface to its implementation class, and the registry
 * builds each service when it is first needed. contributeFactoryDefaults supplies the root folder
 * and bucket format settings, which an application can replace.
 */
package one.widebox.foggyland.tapestry5.modules;

import one.widebox.foggyland.tapestry5.FoggylandSymbols;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.hibernate.services.DaoImpl;
import one.widebox.foggyland.tapestry5.services.Base64Support;
import one.widebox.foggyland.tapestry5.services.Base64SupportImpl;
import one.widebox.foggyland.tapestry5.services.BinarySupport;
import one.widebox.foggyland.tapestry5.services.BinarySupportImpl;
import one.widebox.foggyland.tapestry5.services.ResourceSupport;
import one.widebox.foggyland.tapestry5.services.ResourceSupportImpl;
import one.widebox.foggyland.tapestry5.services.StandardGsonSupport;
import one.widebox.foggyland.tapestry5.services.StandardGsonSupportImpl;
import one.widebox.foggyland.tapestry5.services.TemplateSupport;
import one.widebox.foggyland.tapestry5.services.TemplateSupportImpl;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.tapestry5.services.TimeSupportImpl;
import one.widebox.foggyland.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.services.WebSupportImpl;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelServiceImpl;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.tapestry5.services.oss.OssServiceImpl;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;

public class FoggylandModule {
	/**
	 * Tapestry finds this static method by its name when the registry starts. Each interface is
	 * bound to one implementation, and binding the same interface again in another module clashes
	 * on the service id.
	 */
	public static void bind(ServiceBinder binder) {
		binder.bind(Base64Support.class, Base64SupportImpl.class);
		binder.bind(BinarySupport.class, BinarySupportImpl.class);
		binder.bind(ResourceSupport.class, ResourceSupportImpl.class);
		binder.bind(StandardGsonSupport.class, StandardGsonSupportImpl.class);
		binder.bind(TemplateSupport.class, TemplateSupportImpl.class);
		binder.bind(TimeSupport.class, TimeSupportImpl.class);
		binder.bind(WebSupport.class, WebSupportImpl.class);

		binder.bind(ExcelService.class, ExcelServiceImpl.class);
		binder.bind(OssService.class, OssServiceImpl.class);
		binder.bind(Dao.class, DaoImpl.class);

	}

	/**
	 * The method name ties these contributions to the FactoryDefaults symbol source, which has the
	 * lowest precedence, so an application's own symbol contributions replace these values. The
	 * root folder value ends in a slash, and yyyyMM is a date pattern made of the year followed by
	 * the two-digit month.
	 */
	public static void contributeFactoryDefaults(MappedConfiguration<String, String> configuration) {
		configuration.add(FoggylandSymbols.OSS_ROOT_FOLDER, "/opt/oss/");
		configuration.add(FoggylandSymbols.OSS_BUCKET_FORMAT, "yyyyMM");
	}
}
